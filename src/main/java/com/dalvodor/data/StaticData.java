/*
 * Static state shared across the app: server constants, the HttpConnect instance, the current
 * user, location, post type and concern lists, screen and tab sizes, and int flags. It also wraps
 * a private SharedPreferences file named data_sp for string values. setCacheDir chooses and
 * creates the directory that getCacheDir returns. None of this is synchronized.
 */
package com.dalvodor.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import com.dalvodor.bean.ChatTypeBean;
import com.dalvodor.bean.UserInfo;

import java.io.File;
import java.util.List;

public class StaticData {

	public final static String[] ENCODING = { "UTF8", "UTF-8" };

	public final static String SERVER_URL = "http://www.server.example/appServlet/";
	public final static String SERVER_URL1 = "http://www.server.example/appServlet";
	public final static String VERSION = "1.1.0";
	public final static int VERSION_CODE = 4;

	public static HttpConnect http = new HttpConnect();
	public static String province;
	public static String city;
	public static String district;
	public static String street;
	public static double longitude;
	public static double latitude;
	/**
	 * Null until something assigns it; HttpConnect.doLogin reads its telephone.
	 */
	public static UserInfo user = null;
	public static List<ChatTypeBean> postTypeListAll;
	public static List<ChatTypeBean> postTypeListMy;
	public static List<ChatTypeBean> postTypeListAdd;
	public static String[] all_concern;
	public static String[] my_concern;
	public static String[] add_concern;
	private static int screenW = 0;
	private static int screenH = 0;
	private static int myTabWidth, myTabHeight;

	public static int getMyTabWidth() {
		return myTabWidth;
	}

	public static void setMyTabWidth(int myTabWidth) {
		StaticData.myTabWidth = myTabWidth;
	}

	public static int getMyTabHeight() {
		return myTabHeight;
	}

	public static void setMyTabHeight(int myTabHeight) {
		StaticData.myTabHeight = myTabHeight;
	}

	/**
	 * @return the screenW
	 */
	public static int getScreenW() {
		// A stored 0, whether never set or set to 0, becomes 720 on the next read. getScreenH does
		// the same with 1280.
		if (screenW == 0)
			screenW = 720;
		return screenW;
	}

	/**
	 * @param screenW
	 *            the screenW to set
	 */
	public static void setScreenW(int screenW) {
		StaticData.screenW = screenW;
	}

	/**
	 * @return the screenH
	 */
	public static int getScreenH() {
		if (screenH == 0)
			screenH = 1280;
		return screenH;
	}

	/**
	 * @param screenH
	 *            the screenH to set
	 */
	public static void setScreenH(int screenH) {
		StaticData.screenH = screenH;
	}

	/**
	 * Returns an empty string when the key is absent, and logs both key and value.
	 */
	public static String getSPData(Context ctx, String key) {
		SharedPreferences settings = ctx.getSharedPreferences("data_sp",
				Context.MODE_PRIVATE);
		String data = settings.getString(key, "");
		Log.e("--", "[SP get] " + key + "=" + data);
		return data;
	}

	public static void setSPData(Context ctx, String key, String data) {
		SharedPreferences settings = ctx.getSharedPreferences("data_sp",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, data);
		// commit writes to disk synchronously on the calling thread before the log line runs.
		editor.commit();
		Log.e("--", "[SP set] " + key + "=" + data);
	}

	private static String cacheDir = "";

	public static String getCacheDir() {
		return cacheDir;
	}

	/**
	 * Tries the external cache directory, then a dalvodor folder under external storage, then a
	 * fixed path. Each step runs only while cacheDir is still empty, and a value chosen once stays
	 * for later calls. The directory is created if it is missing.
	 */
	public static void setCacheDir(Context context) {
		if (cacheDir.equals("")) {
			try {
				// getExternalCacheDir can return null when external storage is unavailable. The
				// exception that follows is caught, which leaves cacheDir empty so the next
				// fallback runs.
				cacheDir = context.getExternalCacheDir().getPath();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (cacheDir.equals("")) {
			try {
				cacheDir = Environment.getExternalStorageDirectory().getPath()
						+ "/dalvodor";
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (cacheDir.equals("")) {
			cacheDir = "/mnt/sdcard/dalvodor";
		}
		File fileExists = new File(cacheDir);
		if (!fileExists.exists()) {
			fileExists.mkdirs();
		}
	}

	/**
	 * 是否是VIP
	 */
	public static int vip = 0;

	/**
	 * 寄养申请的情况
	 */
	public static int fosterPersonalApplication = 0;

	/**
	 * 个人寄养的订单Id标记
	 */
	public static int fosterPersonal = 0;
	/**
	 * 用户的id
	 */
	public static int id = 0;

	public final static int FOSTERAGE_FRAGMENT_INDEX = 0;
	public final static int FORUM_FRAGMENT_INDEX = 1;
	public final static int PERSONAL_FRAGMENT_INDEX = 2;

}
