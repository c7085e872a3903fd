package com.dalvodor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SettingAboutActivity extends Activity implements View.OnClickListener {

	/**
	 * 用户服务协议地址
	 */
	public static final String SERVE_URL = "http://www.forum-app.example/protocol.html";
	/**
	 * 隐私政策
	 */
	public static final String PRIVACY_URL = "http://www.forum-app.example/privacy.html";

	private TextView tvVersion;
	private TextView tvCopyRight;
	private TextView tvServe;
	private TextView tvPrivacy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_about);
		tvVersion = (TextView) findViewById(R.id.tv_about_version);
		tvCopyRight = (TextView) findViewById(R.id.tv_about_copyright);
		tvServe = (TextView) findViewById(R.id.tv_about_serve);
		tvPrivacy = (TextView) findViewById(R.id.tv_about_privacy);

		tvServe.setOnClickListener(this);
		tvPrivacy.setOnClickListener(this);

		initTitleBar();
		// The version text is fixed here, not read from the package.
		tvVersion.setText("V1.1.0");
		// Formats the current year with the device locale each time the screen is created.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy",
				Locale.getDefault());
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String year = formatter.format(curDate);// 当前年份
		tvCopyRight.setText("©" + " " + year + " 版权所有");
	}

	public void initTitleBar() {
		// 设置标题
		TextView titleText = (TextView) findViewById(R.id.title_tv);
		// The title is "关于" followed by the app name from resources.
		titleText.setText("关于"+getResources().getString(R.string.app_name));
		// 设置“返回”按钮
		ImageView titleBtnBack = (ImageView) findViewById(R.id.back_img);
		titleBtnBack.setVisibility(View.VISIBLE);
		titleBtnBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The back arrow is matched by view id, while the links are matched by the instances
		// stored in onCreate.
		if (v.getId() == R.id.back_img) {
			finish();
		} else if (v == tvServe) {
			// 查看用户协议
			Intent intent = new Intent(SettingAboutActivity.this,
					WebViewActivity.class);
			intent.putExtra("url", SERVE_URL);
			startActivity(intent);
		} else if (v == tvPrivacy) {
			// 查看隐私政策
			Intent intent = new Intent(SettingAboutActivity.this,
					WebViewActivity.class);
			intent.putExtra("url", PRIVACY_URL);
			startActivity(intent);
		}
	}

}
