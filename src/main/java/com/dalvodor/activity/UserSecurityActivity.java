/*
 * Shows the account-and-security screen: a title bar with a back arrow and two rows, one opening
 * password change and one opening phone binding. Every clickable view routes to the single onClick
 * switch in this activity.
 */
package com.dalvodor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class UserSecurityActivity extends Activity implements View.OnClickListener {
	private static final int[] itemId = { R.id.ll_setting_changepsw,
			R.id.ll_setting_bind };
	private LinearLayout[] itemLl = new LinearLayout[itemId.length];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_security);
		initTitleBar();
		// itemId and itemLl are parallel arrays, so adding a row means adding its id to itemId;
		// the array of views is sized from it automatically.
		for (int i = 0; i < itemId.length; i++) {
			itemLl[i] = (LinearLayout) findViewById(itemId[i]);
			itemLl[i].setClickable(true);
			itemLl[i].setOnClickListener(this);
		}
	}

	private void initTitleBar() {
		((TextView) findViewById(R.id.title_tv)).setText("账号与安全");
		ImageView titleBtnBack = (ImageView) findViewById(R.id.back_img);
		titleBtnBack.setVisibility(View.VISIBLE);
		titleBtnBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Back closes this screen with no result set, unlike the settings screen; the two rows
		// start their screens with the application context.
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.ll_setting_changepsw:
			startActivity(new Intent(getApplicationContext(),
					SettingPswActivity.class));
			break;
		case R.id.ll_setting_bind:
			startActivity(new Intent(getApplicationContext(),
					SettingBindPhoneActivity.class));
			break;
		default:
			break;
		}
	}
}
