/*
 * Runs the settings centre screen, where every row and the logout button feed one onClick switch
 * that opens other screens or runs an action. Slow work runs on plain background threads:
 * measuring the cache folder and checking for updates. That work reports back through the shared
 * handler by message code: 0 for cache size, 1 for up to date, 2 for a newer version. The dialog
 * field is shared by the clean, update and logout flows, and the handler dismisses whichever
 * dialog was created last. Closing returns result code 1 with extra "rs": 1 for a normal exit and
 * -1 after logout.
 */
package com.dalvodor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.gson.Gson;
import com.dalvodor.bean.UpdateInfo;
import com.dalvodor.data.HttpConnect;
import com.dalvodor.data.StaticData;
import com.dalvodor.utils.UnicodeUtil;
import com.dalvodor.view.DialogAlert;

import java.io.File;
import java.math.BigDecimal;

public class UserSettingActivity extends Activity implements View.OnClickListener {
	private static final int[] itemId = { R.id.ll_setting_clean,
			R.id.ll_setting_version, R.id.ll_user_item_notify,
			R.id.ll_setting_suggest, R.id.ll_setting_about,
			R.id.ll_setting_plan, R.id.ll_setting_shard };
	private LinearLayout[] itemLl = new LinearLayout[itemId.length];
	private Button btnLogout;

	private String diskCachePath;
	private TextView tvCacheFileSize; // 缓存文件大小
	private Context context;
	private TextView user_setting_version_num; // 版本号
	private ImageView ivParticipatePlan;

	private DialogAlert dialog;
	/**
	 * Static and reset by each updateVersion call; a cancel in the dialog sets it so the checking
	 * thread drops its result instead of posting it.
	 */
	public static boolean isCancelUpdate = false;
	private static final String UPDATE_URL = "http://www.app-host.example"
			+ "/appServlet/currentAppVersionAction.action";
	private static final String URL_LOGOUT = "http://www.app-host.example"
			+ "/appServlet/userQuitAction.action";
	/**
	 * Only "y" and "n" are written; onCreate replaces an empty stored value with "y" on first run.
	 */
	private String participatePlanStr = "y";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_setting);
		context = getApplicationContext();
		diskCachePath = StaticData.getCacheDir();
		btnLogout = (Button) findViewById(R.id.btn_logout);
		tvCacheFileSize = (TextView) findViewById(R.id.user_setting_clean_amount);
		user_setting_version_num = (TextView) findViewById(R.id.user_setting_version_num);
		ivParticipatePlan = (ImageView) findViewById(R.id.iv_notify_receive);
		user_setting_version_num.setText("v1.1.0");
		initTitleBar();
		for (int i = 0; i < itemId.length; i++) {
			itemLl[i] = (LinearLayout) findViewById(itemId[i]);
			itemLl[i].setClickable(true);
			itemLl[i].setOnClickListener(this);
		}
		btnLogout.setOnClickListener(this);

		// Folder sizing walks the whole cache tree, so it runs off the UI thread and hands the
		// formatted text back as message 0 under key "size".
		new Thread() {
			public void run() {
				try {
					String cacheFileSize = getFormatSize(getFolderSize(new File(
							diskCachePath)));
					Message msg = new Message();
					msg.what = 0;
					Bundle b = new Bundle();
					b.putString("size", cacheFileSize);
					msg.setData(b);
					handler.sendMessage(msg);
				} catch (Exception e) {
				}
			};
		}.start();

		participatePlanStr = StaticData.getSPData(context,
				"participate_plan");
		// An empty value means the preference was never written, so the default "y" is stored
		// right away.
		if (participatePlanStr.length() == 0) {
			participatePlanStr = "y";
			StaticData.setSPData(context, "participate_plan", "y");
		}
		// The switch image is only changed here for "n"; for "y" the image from the layout stays.
		if (participatePlanStr.equals("n")) {
			ivParticipatePlan.setImageResource(R.drawable.btn_switch_off);
		}
	}

	/**
	 * Built while the activity is constructed on the main thread, so its callbacks run there and
	 * may touch views; returning false leaves the message unhandled for any other callback.
	 */
	private final Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0) {
				Bundle b = msg.getData();
				String size = b.getString("size");
				tvCacheFileSize.setText(size);
			} else if (msg.what == 1) {
				dialog.dismiss();
				Toast.makeText(context, "已是最新版本!", Toast.LENGTH_SHORT).show();
			} else if (msg.what == 2) {
				dialog.dismiss();
				Intent intent = new Intent(context, SettingUpdateActivity.class);
				// For code 2, obj holds the whole unicode-decoded JSON reply, passed on to the
				// update screen as extra "str".
				String str = (String) msg.obj;
				intent.putExtra("str", str);
				startActivity(intent);
			}
			return false;
		}
	});

	private void initTitleBar() {
		((TextView) findViewById(R.id.title_tv)).setText("设置中心");
		ImageView titleBtnBack = (ImageView) findViewById(R.id.back_img);
		titleBtnBack.setVisibility(View.VISIBLE);
		titleBtnBack.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Same result as the back arrow, so the caller sees "rs" 1 either way. The method
			// returns true for every key code, not only back.
			setResult(1,
					new Intent().putExtra("rs", 1));
			finish();
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			setResult(1,
					new Intent().putExtra("rs", 1));
			finish();
			break;
		case R.id.ll_user_item_notify:
			startActivity(new Intent(UserSettingActivity.this,
					SettingNotifyActivity.class));
			break;
		case R.id.ll_setting_clean:
			cleanCache();
			break;
		case R.id.ll_setting_version:
			updateVersion();
			break;
		case R.id.ll_setting_about:
			startActivity(new Intent(context, SettingAboutActivity.class));
			break;
		case R.id.ll_setting_suggest:
			startActivity(new Intent(context, SettingSuggestActivity.class));
			break;
		case R.id.ll_setting_shard:
			showShare();
			break;
		case R.id.ll_setting_plan:
			participatePlan();
			break;
		case R.id.btn_logout:
			logout();
			break;
		default:
			break;
		}
	}

	/**
	 * 是否参与计划
	 */
	private void participatePlan() {
		// Flips between "y" and "n", writing the new value to preferences and updating the image
		// in the same step, so the field, the preference and the switch stay in step.
		if (participatePlanStr.equals("y")) {
			participatePlanStr = "n";
			StaticData.setSPData(context, "participate_plan", "n");
			ivParticipatePlan.setImageResource(R.drawable.btn_switch_off);
		} else {
			participatePlanStr = "y";
			StaticData.setSPData(context, "participate_plan", "y");
			ivParticipatePlan.setImageResource(R.drawable.btn_switch_on);
		}
	};

	private void showShare() {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		oks.setTitle("注册即返现金");
		oks.setTitleUrl("http://www.app-host.example/m/");
		oks.setText("快来示例社区大家庭，注册成功立即返现，人人有份，50元现金等你拿！");
		oks.setUrl("http://www.app-host.example/m/");
		oks.setComment("注册即返现金");
		oks.setSite("快来示例社区大家庭，注册成功立即返现，人人有份，50元现金等你拿！");
		oks.setSiteUrl("http://www.app-host.example/m/");
		oks.setImageUrl("http://www.app-host.example/img/app_for_share.png");
		oks.show(this);
	}

	public void cleanCache() {
		dialog = new DialogAlert(this, true);
		dialog.setContent("清除缓存", "即将清除缓存:\n  - 论坛帖子内容缓存\n  - 图片缓存等等", "确定",
				"取消");
		dialog.setDialogCallback(new DialogAlert.Dialogconfirm() {

			@Override
			public void dialogdo() {
				// false keeps the cache folder itself and removes only what it holds; the label is
				// set straight to zero instead of measuring the folder again.
				deleteFolderFile(diskCachePath, false);
				tvCacheFileSize.setText("0.00M");
				clearSp();
				Toast.makeText(context, "缓存清除完成", Toast.LENGTH_LONG).show();
			}
		}, new DialogAlert.Dialogcancel() {
			@Override
			public void dialogCancel() {
			}
		});
		dialog.show();

	}

	public void updateVersion() {
		isCancelUpdate = false;
		dialog = new DialogAlert(this, true);
		// The empty confirm label and the empty dialogdo leave cancel as the only action during
		// the check.
		dialog.setContent("版本更新", "正在检查新版本...", "", "取消");
		dialog.setDialogCallback(new DialogAlert.Dialogconfirm() {

			@Override
			public void dialogdo() {

			}
		}, new DialogAlert.Dialogcancel() {
			@Override
			public void dialogCancel() {
				isCancelUpdate = true;

			}
		});
		dialog.show();

		//判断当前版本
		new Thread() {
			@Override
			public void run() {
				// msg starts as code 1, "already latest", and moves to 2 only when parsing
				// succeeds and the server's code is above 4; a parse failure is reported as up to
				// date.
				try {
					Message msg = new Message();
					msg.what = 1;
					long begin = System.currentTimeMillis();
					String str = HttpConnect.doGet(UPDATE_URL);
					str = UnicodeUtil.unicodeToString(str);
					Log.e("--", "str=" + str);
					Gson gson = new Gson();
					try {
						UpdateInfo info = gson.fromJson(str, UpdateInfo.class);
						if (4 < info.getCode()) {// 判断是否有新版本
							msg.what = 2;
							msg.obj = str;
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					long end = System.currentTimeMillis();
					// Pads the check to at least 800 ms: a reply after 300 ms sleeps 500 ms more
					// before posting.
					if (end - begin < 800) {
						try {
							Thread.sleep(800 - (end - begin));// 检查至少持续800ms
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
					}
					if (!isCancelUpdate) {
						handler.sendMessage(msg);
					}
				} catch (Exception e) {

				}
			};
		}.start();

	}

	/**
	 * 注销账户
	 */
	public void logout() {
		dialog = new DialogAlert(this, true);
		dialog.setContent("退出登录", "即将注销当前用户", "确定", "取消");
		dialog.setDialogCallback(new DialogAlert.Dialogconfirm() {

			@Override
			public void dialogdo() {
				// Local state is cleared at once, before the network call finishes, so the next
				// user starts without the stored password or avatar.
				StaticData.setSPData(context, "userpsw", ""); // 清空保存的userpsw字段
				UserInfoLogoActivity.userLogoBm = null; // 本用户的头像不留给下一个用户

				// Android does not allow network calls on the main thread, so the logout request
				// runs here; sessions is cleared only after doGet returns.
				new Thread() {
					@Override
					public void run() {
						HttpConnect.psw = "";
						HttpConnect.doGet(URL_LOGOUT);
						HttpConnect.sessions = "";
					}
				}.start();

				Intent intent = new Intent();
				// "rs" -1 marks a logout, unlike the 1 sent on a normal exit.
				intent.putExtra("rs", -1);
				setResult(1, intent);
				finish();
			}
		}, new DialogAlert.Dialogcancel() {
			@Override
			public void dialogCancel() {
			}
		});
		dialog.show();
	}

	/**
	 * 清空当前用户的 new_user_ 记录
	 */
	private void clearSp() {
		// Needs StaticData.user to be set, since its id forms the key; the value is blanked rather
		// than removed.
		StaticData.setSPData(getApplicationContext(), "new_user_"
				+ StaticData.user.getId(), "");
	}

	/**
	 * Adds the byte lengths of all files in the tree, recursing into subfolders. If file is not a
	 * directory, listFiles gives null and the exception is caught, so the size counted so far is
	 * returned, 0 for a missing folder.
	 */
	public static long getFolderSize(File file) {
		long size = 0;
		try {
			File[] fileList = file.listFiles();
			for (int i = 0; i < fileList.length; i++) {
				if (fileList[i].isDirectory()) {
					size = size + getFolderSize(fileList[i]);

				} else {
					size = size + fileList[i].length();

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}

	/**
	 * 删除文件夹和文件夹里面的文件
	 * 
	 * @param filePath
	 */
	public void deleteFolderFile(String filePath, boolean deleteThisPath) {
		if (!TextUtils.isEmpty(filePath)) {
			try {
				File file = new File(filePath);
				// Children are removed first so that a folder is empty by the time its own delete
				// is tried.
				if (file.isDirectory()) {// 如果下面还有文件
					File[] files = file.listFiles();
					for (int i = 0; i < files.length; i++) {
						deleteFolderFile(files[i].getAbsolutePath(), true);
					}
				}
				if (deleteThisPath) {
					if (!file.isDirectory()) {// 如果是文件删除
						file.delete();
					} else {// 目录
						// A folder is removed only if every child went; anything left behind keeps
						// the folder.
						if (file.listFiles().length == 0) {// 目录下没有文件或者目录，删除
							file.delete();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Converts bytes to megabytes rounded half-up to two places: 1572864 bytes gives 1536 KB, then
	 * 1.5, then "1.50M". Building the BigDecimal from Double.toString rounds the printed decimal,
	 * not the exact binary value.
	 */
	public static String getFormatSize(double size) {
		double kiloByte = size / 1024;
		double megaByte = kiloByte / 1024;

		// 保留两位小数
		String m = Double.toString(megaByte);
		BigDecimal result2 = new BigDecimal(m);
		m = String.valueOf(result2.setScale(2, BigDecimal.ROUND_HALF_UP)
				.toPlainString());
		return m + "M";
	}
}
