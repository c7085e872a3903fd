/*
 * Three notification toggles built from parallel arrays: index i links spKey[i], ivItem[i] and
 * llItem[i] into one preference key, icon and tappable row. onCreate looks up the views and
 * defaults each switch to on. It writes "1" for any key with no stored value, and sets the off
 * icon only for "0". onClick finds the tapped row, stores and shows the opposite state, and then
 * inverts isSwitch at that index.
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

public class SettingNotifyActivity extends Activity implements View.OnClickListener{

	/**
	 * Public and static, so other classes can reach these keys; the order must match ivItem and
	 * llItem.
	 */
	public static final String[] spKey = {"notify_sound","notify_vibrate","notify_receive"}; 
	private int[] ivItem = {R.id.iv_notify_sound,R.id.iv_notify_vibrate,R.id.iv_notify_receive}; 
	private int[] llItem = {R.id.ll_notify_sound,R.id.ll_notify_vibrate,R.id.ll_notify_receive}; 

	private ImageView[] ivSwitch;
	private boolean[] isSwitch;
	private LinearLayout[] llSwitch;
	private String[] notifyStr;
	private Context ctx;

	private boolean isNotifySound = true;
	private boolean isNotifyVibrate = true;
	private boolean isNotifyReceive = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_notify);
		ctx = getApplicationContext();
		//加载控件
		int length = ivItem.length; 
		ivSwitch = new ImageView[length];
		llSwitch = new LinearLayout[length];
		isSwitch = new boolean[length];
		notifyStr = new String[length];
		for (int i=0;i<length;i++) {
			ivSwitch[i] = (ImageView)findViewById(ivItem[i]);
			llSwitch[i] = (LinearLayout)findViewById(llItem[i]);
			//初始化开关
			llSwitch[i].setClickable(true);
			llSwitch[i].setOnClickListener(this);
			//读取开关状态
			isSwitch[i] = true;
			notifyStr[i] = StaticData.getSPData(ctx, spKey[i]);
			if (notifyStr[i].equals("")) {
				StaticData.setSPData(ctx, spKey[i], "1");
			}else if (notifyStr[i].equals("0")) {
				isSwitch[i] = false;
				ivSwitch[i].setImageResource(R.drawable.btn_switch_off);
			}
		}
		initTitleBar();
	}

	/**
	 * 初始化顶部标题栏
	 */
	private void initTitleBar(){
		TextView title = (TextView)findViewById(R.id.title_tv);
		title.setText("通知");
		ImageView titleBtnBack = (ImageView)findViewById(R.id.back_img);
		titleBtnBack.setVisibility(View.VISIBLE); 
		titleBtnBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		
		if (v.getId() == R.id.back_img) {
			finish();
		}else if (v==llSwitch[0]) {
			if (isSwitch[0]) {
				ivSwitch[0].setImageResource(R.drawable.btn_switch_off);
				StaticData.setSPData(ctx, spKey[0], "0");
			}else {
				ivSwitch[0].setImageResource(R.drawable.btn_switch_on);
				StaticData.setSPData(ctx, spKey[0], "1");
			}
			isSwitch[0] = !isSwitch[0];
		}else if (v==llSwitch[1]) {
			if (isSwitch[1]) {
				ivSwitch[1].setImageResource(R.drawable.btn_switch_off);
				StaticData.setSPData(ctx, spKey[1], "0");
			}else {
				ivSwitch[1].setImageResource(R.drawable.btn_switch_on);
				StaticData.setSPData(ctx, spKey[1], "1");
			}
			isSwitch[1] = !isSwitch[1];
		}else if (v==llSwitch[2]) {
			if (isSwitch[2]) {
				ivSwitch[2].setImageResource(R.drawable.btn_switch_off);
				StaticData.setSPData(ctx, spKey[2], "0");
			}else {
				ivSwitch[2].setImageResource(R.drawable.btn_switch_on);
				StaticData.setSPData(ctx, spKey[2], "1");
			}
			isSwitch[2] = !isSwitch[2];
		}
	}
}
