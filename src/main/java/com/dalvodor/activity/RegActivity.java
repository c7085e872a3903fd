/*
 * First step of sign-up: sends an SMS code to an 11-character phone number, checks the code the
 * user types, then opens RegSecondActivity. Worker threads do the HTTP calls and report to handler
 * by msg.what. Values 0 to MAX_TIME are countdown seconds; negative values are outcomes. The
 * static flags isThreadStart and isChecking allow one SMS request and one code check at a time,
 * and they outlive any single instance of this screen.
 */
package com.dalvodor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvodor.data.HttpConnect;

public class RegActivity extends Activity implements View.OnClickListener {
	/**
	 * Length in seconds of the resend countdown. The thread posts 121 ticks, from 120 down to 0,
	 * one second apart.
	 */
	private static final int MAX_TIME = 120;
	private TextView tvPhoneCount;
	private EditText etPhone, etCode;
	private static boolean isThreadStart = false;// 记录是否开启了获取验证码的线程
	private String phone, code;
	private Button btnGetCode, btnTurnNext;
	private static final String SEND_SMS_URL = "http://www.server.example/appServlet/registerPhoneSMSAction.action";
	private static final String CHECK_CODE_URL = "http://www.server.example/appServlet/registerPhoneAction.action";
	private RelativeLayout rlLoading;
	/**
	 * Made once and reused, so each call only shows the same Toast again.
	 */
	private Toast toastSended, toastInputErr, toastCodeErr;
	@SuppressLint("ShowToast")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg);
		initTitleBar();
		toastSended = Toast.makeText(getApplicationContext(), "短信已下发,请耐心等候",
				Toast.LENGTH_SHORT);
		toastInputErr = Toast.makeText(getApplicationContext(), "请输入11位手机号码",
				Toast.LENGTH_SHORT);
		toastCodeErr = Toast.makeText(getApplicationContext(), "请输入验证码",
				Toast.LENGTH_SHORT);
		rlLoading = (RelativeLayout) findViewById(R.id.inc_loading);
		etPhone = (EditText) findViewById(R.id.et_phone);
		etCode = (EditText) findViewById(R.id.et_code);
		tvPhoneCount = (TextView) findViewById(R.id.tv_phone_count);
		btnGetCode = (Button) findViewById(R.id.btn_get_code);
		btnTurnNext = (Button) findViewById(R.id.btn_turn_next);
		// Shows the length as "(n/11)", turning pink once it passes 11. sendSms later requires
		// exactly 11 characters.
		etPhone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				int len = s.length();
				tvPhoneCount.setText("(" + len + "/11)");
				if (len > 11) {
					tvPhoneCount.setTextColor(getResources().getColor(
							R.color.pink));
				} else {
					tvPhoneCount.setTextColor(getResources().getColor(
							R.color.tint));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
		btnGetCode.setOnClickListener(this);
		btnTurnNext.setOnClickListener(this);
		((TextView) this.findViewById(R.id.tv_progressbar_loading)).setText("正在校验");
	}

	private Thread sendSmsThread;

	private void initTitleBar() {
		((TextView) this.findViewById(R.id.title_tv)).setText("用户注册");
		ImageView titleBtnBack = (ImageView) this.findViewById(R.id.back_img);
		titleBtnBack.setVisibility(View.VISIBLE);
		titleBtnBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_get_code:
			sendSms();
			break;
		case R.id.btn_turn_next:
			next();
			break;
		case R.id.back_img:
			try {
				// If no SMS was requested, sendSmsThread is null and the exception is caught here.
				sendSmsThread.interrupt();
			} catch (Exception e) {
				e.printStackTrace();
			}
			isThreadStart = false; // 倒计时线程已中断，不会再复位
			finish();
			break;
		}
	}

	private void sendSms() {
		phone = etPhone.getText().toString();
		// Only the length is checked, not whether the characters are digits.
		if (phone.length() != 11) {
			toastInputErr.show();
			return;
		}
		// While a request or countdown is active, a second click only shows a toast.
		if (isThreadStart) {
			toastSended.show();
			return;
		}
		isThreadStart = true;
		btnGetCode.setBackgroundResource(R.drawable.btn_gray_full);
		btnGetCode.setText("正在下发短信");
		sendSmsThread = new Thread() {
			private Message msg;

			@Override
			public void run() {
				try {
					String str = HttpConnect.doGet(SEND_SMS_URL + "?"
							+ "telephone" + "=" + phone);
					
					// "-98" means already registered (-5). Any reply other than "0" is a send
					// failure (-1). "0" starts the countdown.
					if (str.equals("-98")) {
						msg = new Message();
						msg.what = -5;
						handler.sendMessage(msg);
						return;
					}
					
					if (!str.equals("0")) {
						msg = new Message();
						msg.what = -1;
						handler.sendMessage(msg);
						return;
					}
					
					// 倒计时，被中断时结束
					int i = MAX_TIME;
					// Interrupting the thread during sleep ends the loop through the catch, so
					// tick 0 is never sent and the button is not reset.
					for (; i >= 0; i--) {
						msg = new Message();
						msg.what = i;
						handler.sendMessage(msg);
						sleep(1000);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
		sendSmsThread.start();
	}

	private static boolean isChecking = false;// 校验验证码先关

	private final Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Tick 0 turns the button green again and lets a new SMS be requested.
			case 0:// 倒计时结束，可重新获取
				btnGetCode.setBackgroundResource(R.drawable.btn_green_selector_full);
				btnGetCode.setText("点击重新获取");
				isThreadStart = false;
				break;
			case -1:// 发送错误
				btnGetCode.setText("点击重新获取");
				Toast.makeText(getApplicationContext(), "短信下发失败",
						Toast.LENGTH_LONG).show();
				btnGetCode.setBackgroundResource(R.drawable.btn_green_selector_full);
				isThreadStart = false;
				break;
			case -2:// 校验成功
				rlLoading.setVisibility(View.GONE);
				break;
			case -3:// 验证码错误
				Toast.makeText(getApplicationContext(), "验证码不正确",
						Toast.LENGTH_LONG).show();
				rlLoading.setVisibility(View.GONE);
				break;
			case -4:// 校验成功
				Intent intent = new Intent(RegActivity.this,
						RegSecondActivity.class);
				startActivityForResult(intent, 1);
				break;
			case -5:// 用户已经注册绑定
				btnGetCode.setText("点击重新获取");
				Toast.makeText(getApplicationContext(), "用户已存在，不能重复注册",
						Toast.LENGTH_LONG).show();
				btnGetCode.setBackgroundResource(R.drawable.btn_green_selector_full);
				isThreadStart = false;
				break;
			default:
				btnGetCode.setText(msg.what + "秒后可重试");
				// The first tick marks a successful send, and from then on the phone field is
				// locked.
				if (msg.what == MAX_TIME) {
					Toast.makeText(getApplicationContext(), "短信已下发，请注意查收",
							Toast.LENGTH_SHORT).show();
					etPhone.setEnabled(false);
				}
				break;
			}
			return false;
		}
	});

	private void next() {
		// Ignores taps while a check is running. The flag clears on empty input or when the worker
		// ends.
		if (isChecking) {
			return;
		}
		isChecking = true;
		code = etCode.getText().toString();
		if (code.length() < 1) {
			toastCodeErr.show();
			isChecking = false;
			return;
		}
		rlLoading.setVisibility(View.VISIBLE);
		new Thread() {
			@Override
			public void run() {
				String str = HttpConnect.doGet(CHECK_CODE_URL + "?" + "code"
						+ "=" + code);
				// On success, -2 hides the loading panel, and one second later -4 opens the next
				// step. Any other reply gives -3.
				if (str.equals("0")) {// 验证成功
					Message msg = new Message();
					msg.what = -2;
					handler.sendMessage(msg);
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Message msg2 = new Message();
					msg2.what = -4;
					handler.sendMessage(msg2);
				} else {// 验证码错误
					Message msg = new Message();
					msg.what = -3;
					handler.sendMessage(msg);
				}
				isChecking = false;
			}
		}.start();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		finish();
	}

}
