/*
 * Shows and toggles a single on/off preference stored through StaticData under the key "mode".
 * onCreate treats an empty value or "0" as off and anything else as on. turnOnMode and turnOffMode
 * set the icon and isSwitchOn, and write "1" or "0" back, so the icon, the field and the stored
 * value stay in step.
 */
package com.dalvodor.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvodor.data.StaticData;

public class SettingEasyActivity extends Activity implements View.OnClickListener{

	private LinearLayout llSwitch;
	private ImageView ivSwitch;
	/**
	 * Mirrors the stored value; onClick uses it to choose the opposite state.
	 */
	private boolean isSwitchOn = false;
	private Context ctx;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_easy);
		ctx = getApplicationContext();
		
		//加载控件
		llSwitch = (LinearLayout) findViewById(R.id.ll_setting_easy);
		ivSwitch = (ImageView) findViewById(R.id.iv_easy_switch);
		initTitleBar();
		//初始化监听器
		llSwitch.setClickable(true);
		llSwitch.setOnClickListener(this);
		
		//读取开关状态
		String value = StaticData.getSPData(ctx, "mode");
		// An empty value goes through turnOffMode, which writes "0", so later reads find an
		// explicit value.
		if (value.equals("")) {
			turnOffMode();
		}else if (value.equals("0")) {
			turnOffMode();
		}else {
			turnOnMode();
		}
		
		
	}
	
	/**
	 * 初始化顶部标题栏
	 */
	public void initTitleBar(){
		TextView title = (TextView)findViewById(R.id.title_tv);
		title.setText("简单模式");
		ImageView titleBtnBack = (ImageView)findViewById(R.id.back_img);
		titleBtnBack.setVisibility(View.VISIBLE); 
		titleBtnBack.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_img) {
			finish();
		}
		// This is not an else branch, but after a back tap the view cannot be llSwitch, so nothing
		// more happens.
		if (v==llSwitch) {
			if (isSwitchOn) {
				turnOffMode();
			}else {
				turnOnMode();
			}
		}
	}
	
	/**
	 * 打开简单模式
	 */
	public void turnOnMode(){
		ivSwitch.setImageResource(R.drawable.btn_switch_on);
		isSwitchOn = true;
		StaticData.setSPData(ctx, "mode", "1");
	}
	
	public void turnOffMode(){
		ivSwitch.setImageResource(R.drawable.btn_switch_off);
		isSwitchOn = false;
		StaticData.setSPData(ctx, "mode", "0");
	}

}
