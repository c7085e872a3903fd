/*
 * Catches uncaught exceptions and writes a crash report before passing the exception on to the
 * default handler that was set when this object was built. uncaughtException builds the report
 * from the exception's message and stack frames, then adds app version details and the fields of
 * Build. saveCrashInfo2File writes the report to a uniquely named file in the crash folder under
 * StaticData.getCacheDir(). Nothing is saved unless external storage is mounted.
 */
package com.dalvodor.exception;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.dalvodor.data.StaticData;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,有该类来接管程序,并记录错误报告.
 * 
 */
public class DefaultExceptionHandler implements Thread.UncaughtExceptionHandler {

	/** 系统默认的UncaughtException处理类 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context ctx = null;

	/** 仅创建 UncaughtExceptionHandler 实例 */
	public DefaultExceptionHandler(Context context) {
		ctx = context;
		// 获取系统默认的UncaughtException处理器
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("--", "[CRASH] uncaughtException!");

		// 记录错误日志
		sendCrashReport(ex);

		ex.printStackTrace();
		Log.e("--", "[CRASH] throwing uncaughtException..");
		// 系统处理
		mDefaultHandler.uncaughtException(thread, ex);
	}

	/** 收集错误数据 */
	private void sendCrashReport(Throwable ex) {
		StringBuffer exceptionStr = new StringBuffer();
		// A null message is appended as the text "null".
		exceptionStr.append(ex.getMessage() + "\n");

		StackTraceElement[] elements = ex.getStackTrace();
		for (int i = 0; i < elements.length; i++) {
			exceptionStr.append(elements[i].toString() + "\n");
		}
		String data = exceptionStr + collectDeviceInfo() ;
		// to save to file
		saveCrashInfo2File(data);
	}

	/** 收集设备参数信息 */
	private String collectDeviceInfo() {
		String dStr = "";
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				// A null versionName is written as the literal text "null".
				String versionName = pi.versionName == null ? "null"
						: pi.versionName;
				String versionCode = pi.versionCode + "";
				dStr = dStr + "versionName:" + versionName + "\n"
						+ "versionCode:" + versionCode + "\n";
			}
			// Each declared field of Build is read as a static through get(null), and values equal
			// to "unknown" are skipped. An exception at any step ends collection, and whatever was
			// gathered so far is returned.
			Field[] fields = Build.class.getDeclaredFields();
			for (Field field : fields) {
				field.setAccessible(true);
				String k = field.getName();
				String v = field.get(null).toString();
				if (!v.equals("unknown")) {
					dStr = dStr + k + ":" + v + "\n";
				}
			}
		} catch (Exception e) {
		}
		return dStr;
	}

	private void saveCrashInfo2File(String str) {
		Log.w("--", "[CRASH] " + str);
		// Line endings become CRLF, so "a\nb" is written as "a\r\nb".
		str = str.replaceAll("\\n", "\r\n");
		try {
			long timestamp = System.currentTimeMillis();
			// Stays "0" when there is no user or getId throws.
			String userId = "0";
			if (StaticData.user != null) {
				try {
					userId = StaticData.user.getId();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The name looks like crash_1700000000000_42_0.log; the random 0–999 part keeps two
			// crashes in the same millisecond apart in most cases.
			String fileName = "crash_" + timestamp + "_"
					+ ((int) (Math.random() * 1000)) + "_" + userId + ".log";

			// 保存到手机
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				String path = StaticData.getCacheDir() + "/crash";
				File dir = new File(path);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				FileOutputStream fos = new FileOutputStream(path + "/" + fileName);
				fos.write(str.getBytes());
				fos.close();
				Log.e("--", "[CRASH] crash file saved.");
			}
		} catch (Exception e) {
			Log.e("--", "[CRASH] crash file save failed!");
			e.printStackTrace();
		}
	}
}
