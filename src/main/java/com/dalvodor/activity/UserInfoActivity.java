/*
 * Shows the signed-in user's profile from the shared StaticData.user record and lets each row be
 * changed. Account and age go through UserInfoEditActivity, whose result code tells
 * onActivityResult which field to send; gender is picked in a DialogSelect here; the phone row
 * opens UserSecurityActivity and the avatar row opens UserInfoLogoActivity. Server updates run as
 * HTTP GETs on background threads, which pass a status code to the main-thread handler for a
 * toast. The avatar comes first from the static bitmap UserInfoLogoActivity sets after a
 * successful upload, else from the user's image URL, and onResume re-reads both so changes made on
 * other screens appear on return.
 */
package com.dalvodor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.dalvodor.data.AsyncBitmapLoader;
import com.dalvodor.data.HttpConnect;
import com.dalvodor.data.StaticData;
import com.dalvodor.utils.UnicodeUtil;
import com.dalvodor.view.DialogAlert;
import com.dalvodor.view.DialogSelect;

/**
 * 用户信息界面 
 *
 */
public class UserInfoActivity extends Activity implements View.OnClickListener {

	//更改用户属性URL
	public static final String UPDATE_USER_INFO_URL = "http://www.petclub.example/appServlet/updateUserAction.action";
	//更改用户用户名URL
	public static final String UPDATE_USER_ACCOUT_URL = "http://www.petclub.example/appServlet/updateAccountAction.action?account=";
	
	/**
	 * Single-entry array holding the avatar URL for ImagePagerActivity; it is filled in onCreate,
	 * so the avatar click depends on onCreate having run.
	 */
	private static  String[] urls;
	//账号性别年龄手机
	private static final int[] itemId = { R.id.ll_user_accout,
			R.id.ll_user_gender, R.id.ll_user_age, R.id.ll_user_phone };
	/**
	 * Parallel to itemId, in the order account 0, gender 1, age 2, phone 3; setUserInfo and the
	 * default branch of onClick both rely on these indices.
	 */
	private static final int[] itemTv = { R.id.tv_user_accout,
			R.id.tv_user_gender, R.id.tv_user_age, R.id.tv_user_phone };

	//性别dialog的当前选择
	private static int genderPos = -1;
	//头像ImageView
	private ImageView itemIvLogo;
	//选择dialog
	private DialogSelect dialog;
	//提示dialog
	private DialogAlert dialog1;
	//账号等TextView
	private TextView[] itemTextView = new TextView[itemTv.length];
	//账号性别等Linearlayout
	private LinearLayout[] itemLl = new LinearLayout[itemId.length];
	//头像layout
	private LinearLayout itemLlLogo;
	//我的邀请码layout
	private LinearLayout ll_user_invcode;
	//我的邀请码TextView
	private TextView tv_user_invcode;
	//是否开通会员
	private int vip = StaticData.vip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		
		initTitleBar();
		
		//头像ImageView
		itemIvLogo = (ImageView) findViewById(R.id.iv_user_logo);
		//头像layout
		itemLlLogo = (LinearLayout) findViewById(R.id.ll_user_logo);
		//我的邀请码layout
		ll_user_invcode = (LinearLayout) findViewById(R.id.ll_user_invcode);
		//我的邀请码TextView
		tv_user_invcode = (TextView) findViewById(R.id.tv_user_invcode);
		
		itemLlLogo.setClickable(true);
		itemLlLogo.setOnClickListener(this);
		ll_user_invcode.setOnClickListener(this);
		itemIvLogo.setOnClickListener(this);
		
		// Shows the invitation code first; it is replaced below when vip is non-zero.
		tv_user_invcode.setText(StaticData.user.getSign());

		// Makes each row clickable and registers it, so the default branch of onClick can find the
		// clicked view in itemLl by identity.
		for (int i = 0; i < itemId.length; i++) {
			itemLl[i] = (LinearLayout) findViewById(itemId[i]);
			itemLl[i].setClickable(true);
			itemLl[i].setOnClickListener(this);
		}
		for (int i = 0; i < itemTv.length; i++) {
			itemTextView[i] = (TextView) findViewById(itemTv[i]);
		}
		
		// Must run after itemTextView is filled, because setUserInfo writes to indices 0 to 3.
		setUserInfo();
		
		urls=new String[]{StaticData.user.getImage_url()};
		

		//确定此时应选中哪个
		if (StaticData.user.getSex().equals("男")) {
			// '男' maps to 0 and '女' to 1, matching the option order given to DialogSelect. Any
			// other value keeps genderPos as an earlier instance left it, because the field is
			// static; it starts at -1.
			genderPos = 0;
		} else if (StaticData.user.getSex().equals("女")) {
			genderPos = 1;
		}
		
		// A non-zero vip swaps the code for a not-yet-member notice; onClick uses the same test to
		// choose between the share dialog and the membership prompt.
		if(vip!=0){
			tv_user_invcode.setText("尚未开通会员");
		}

		// Any exception while setting the avatar is swallowed, and the ImageView keeps its layout
		// image.
		try {
			//头像图片处理
			AsyncBitmapLoader imgLoader = new AsyncBitmapLoader();// 创建一个对象
			String imgUrl = StaticData.user.getImage_url();
			// A bitmap published by a successful upload takes priority over the URL.
			if (UserInfoLogoActivity.userLogoBm != null) {
				itemIvLogo.setImageBitmap(UserInfoLogoActivity.userLogoBm);
			} else if (imgUrl.length() > 0) {
				// Drops one leading slash, e.g. '/img/a.jpg' becomes 'img/a.jpg'.
				if (imgUrl.charAt(0) == '/')
					imgUrl = imgUrl.substring(1, imgUrl.length());
				// A non-null return is shown at once; the callback sets any bitmap the loader
				// delivers later.
				Bitmap bm = imgLoader.loadBitmap(itemIvLogo, imgUrl,
						new AsyncBitmapLoader.ImageCallBack() {
							@Override
							// 回调方法
							public void imageLoad(ImageView imageView,
									Bitmap bitmap) {
								imageView.setImageBitmap(bitmap);
							}
						});

				if (null != bm) {
					itemIvLogo.setImageBitmap(bm);
				}
			} else {
				itemIvLogo.setImageResource(R.drawable.ic_launcher);// 默认头像
			}

		} catch (Exception e) {
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate and on every return from the edit, avatar or security screen, so a
		// new avatar and any field changed in StaticData.user are shown.
		if (UserInfoLogoActivity.userLogoBm != null) {
			itemIvLogo.setImageBitmap(UserInfoLogoActivity.userLogoBm);
		}
		setUserInfo();
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {

		((TextView) findViewById(R.id.title_tv)).setText("我的资料");
		ImageView titleBtnBack = (ImageView) findViewById(R.id.back_img);
		titleBtnBack.setVisibility(View.VISIBLE);
		titleBtnBack.setOnClickListener(this);
	}

	/**
	 * 设置用户相关信息
	 */
	private void setUserInfo() {
		try {
			// The account is stored unicode-escaped, as UserInfoEditActivity writes it, and is
			// decoded for display.
			itemTextView[0].setText(UnicodeUtil.unicodeToString(StaticData.user
					.getAccount()));
			itemTextView[1].setText(StaticData.user.getSex());

			String age = StaticData.user.getAge();
			// An age of '0' is shown as an empty field.
			if (age.equals("0")) {
				itemTextView[2].setText("");
			} else {
				itemTextView[2].setText(age);
			}
			itemTextView[3].setText(StaticData.user.getTelephone());
		} catch (Exception e) {
			// If one getter fails, the rows after it keep their old text.
			e.printStackTrace();
		}

	}

	/**
	 * 选择性别
	 */
	public void selectGender() {
		// The dialog reports the chosen option as the clicked view's id, 0 or 1, in the order of
		// the options array. The record, the display and genderPos change before the server call,
		// so the screen shows the new value whatever the server answers.
		dialog = new DialogSelect(this, R.style.dialog_select,
				new DialogSelect.LeaveDialogListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case 0:
							StaticData.user.setSex("男");
							genderPos = 0;
							setUserInfo();
							// Sent unicode-escaped, as sex=<escaped value>.
							updateInfo("sex="+ UnicodeUtil.stringToUnicode("男"));	//更新信息
							break;
						case 1:
							StaticData.user.setSex("女");
							genderPos = 1;
							setUserInfo();
							updateInfo("sex="+ UnicodeUtil.stringToUnicode("女"));	//更新信息
							break;
						}
						// Closes the dialog for any id, including ids other than 0 and 1.
						dialog.cancel();
					}
				}, "性别", new String[] { "男", "女" }, genderPos);

		dialog.show();
	}

	/**
	 * 向服务器更新用户数据
	 * 
	 * @param prams
	 */
	private void updateInfo(final String prams) {
		// The request runs off the main thread, and handler shows the result on the thread that
		// created it.
		new Thread() {
			public void run() {
				try {
					String str = HttpConnect.doGet(UPDATE_USER_INFO_URL + "?"+ prams);
					Message msg = new Message();
					// Only the reply '0' counts as success; any other reply becomes -1. If doGet
					// throws or returns null, the exception is caught and no message is sent.
					if (str.equals("0"))
						msg.what = 0;
					else
						msg.what = -1;
					handler.sendMessage(msg);
				} catch (Exception e) {
				}
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_user_logo:	//查看大图
			
			// Opens the viewer at index 0 of the one-entry urls array.
			Intent intent1 = new Intent(this,ImagePagerActivity.class);
			intent1.putExtra("image_urls", urls);
			intent1.putExtra("image_index", 0);
			startActivity(intent1);
			break;
		case R.id.back_img:
			finish();
			break;
		case R.id.ll_user_logo:
			Intent intentLogo = new Intent(this, UserInfoLogoActivity.class);
			startActivity(intentLogo);
			break;
		case R.id.ll_user_invcode:
			// vip 0 offers to share the invitation code; any other value offers to open
			// membership.
			if(vip==0){
				dialog1=new DialogAlert(this, true);
				dialog1.setContent("分享", "您的邀请码是："+StaticData.user.getSign()+"\n赶紧邀请小伙伴加入我们吧！", "立即分享", "取消");
				dialog1.setDialogCallback(new DialogAlert.Dialogconfirm() {//点击立即分享的事件
					@Override
					public void dialogdo() {
						showShare();//调出分享
					}
				}, new DialogAlert.Dialogcancel() {//取消事件
					@Override
					public void dialogCancel() {
						
					}
				});
				dialog1.show();
			}else{
				dialog1=new DialogAlert(this, true);
				dialog1.setContent("开通会员", "您还没开通会员，是否开通？", "确定", "取消");
				dialog1.setDialogCallback(new DialogAlert.Dialogconfirm() {//点击确定的事件
					@Override
					public void dialogdo() {
						startActivity(new Intent(getApplicationContext(), OpenReductionActivity.class));
					}
				}, new DialogAlert.Dialogcancel() {//取消事件
					@Override
					public void dialogCancel() {
						
					}
				});
				dialog1.show();
			}
			
			
			break;
		default:
			// Account (0) and age (2) both open UserInfoEditActivity with request code 1 and the
			// row index as 'pos', which that screen maps to its own field index.
			for (int i = 0; i < itemLl.length; i++) {
				if (v == itemLl[i]) {
					if (i == 0){
						// 账号名
						Intent intent = new Intent(this,UserInfoEditActivity.class);
						intent.putExtra("pos", i);
						startActivityForResult(intent, 1);
					} else if (i == 1){
						// 性别
						selectGender();
					} else if (i == 3){
						// 修改手机号界面
						Intent intent = new Intent(this, UserSecurityActivity.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent(this,UserInfoEditActivity.class);
						intent.putExtra("pos", i);
						startActivityForResult(intent, 1);
					}
				}
			}

		}
	}

	/**
	 * 一键分享
	 */
	private void showShare() {
		// The SDK is initialised before the share panel is built. The panel gets a fixed
		// promotional title, text, link and image.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// title标题，微信、QQ和QQ空间等平台使用
		oks.setTitle("注册即返现金");
		// titleUrl QQ和QQ空间跳转链接
		oks.setTitleUrl("http://www.petclub.example/m/");
		// text是分享文本，所有平台都需要这个字段
		oks.setText("快来乐宠宠物大家庭，注册成功立即返现，人人有份，50元现金等你拿！");
		// url在微信、Facebook等平台中使用
		oks.setUrl("http://www.petclub.example/m/");
		// comment是我对这条分享的评论，仅在人人网和QQ空间使用
		oks.setComment("注册即返现金");
		// 对应微信、邮箱和信息，为选中平台直接分享
		oks.setSite("快来乐宠宠物大家庭，注册成功立即返现，人人有份，50元现金等你拿！");
		oks.setSiteUrl("http://www.petclub.example/m/");
		
		// imageUrl是图片的网络路径，新浪微博、人人网、QQ空间、
		// 微信的两个平台、Linked-In支持此字段
		oks.setImageUrl("http://www.petclub.example/img/app_for_share.png");

		oks.show(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The codes come from UserInfoEditActivity.submmit: 2 means the age in StaticData.user was
		// replaced and 5 means the account was. Code 3 (occupation) and RESULT_CANCELED send
		// nothing.
		if (resultCode == 2) {
			updateInfo("age=" +  StaticData.user.getAge());	//更新信息
		}
		if (resultCode == 5) {
			new Thread() {
				public void run() {
					try {
						// The account is already unicode-escaped by the edit screen, so it is
						// appended to the URL as stored.
						String str = HttpConnect.doGet(UPDATE_USER_ACCOUT_URL + StaticData.user.getAccount());
						Message msg = new Message();
						// '0', '-8' and '-1' keep their value as what; any other reply becomes
						// 101, which the handler shows as a generic failure.
						if (str.equals("0")) {
							msg.what = 0;
						} else if (str.equals("-8")) {
							msg.what = -8;
						} else if (str.equals("-1")) {
							msg.what = -1;
						} else {
							msg.what = 101;
						}
						handler.sendMessage(msg);
					} catch (Exception e) {
					}
				}
			}.start();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Built on the main thread with the activity, so messages from the worker threads are handled
	 * there. Returning false lets the base Handler.handleMessage run as well, which does nothing.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0) {
				Toast.makeText(getApplicationContext(), "修改信息成功",
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == -1) {
				Toast.makeText(getApplicationContext(), "用户名输入有误",
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == -8) {
				Toast.makeText(getApplicationContext(), "用户名出错或冲突",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), "修改信息失败",
						Toast.LENGTH_SHORT).show();
			}
			return false;
		}
	});

}
