/*
 * Lets the user unbind the current phone with an SMS code and then moves on to the rebind screen.
 * The get-code button starts a worker thread that requests a code. On a "0" reply that thread
 * posts a countdown from 120 to 0 to the main-thread handler, which updates the button. Any other
 * reply posts -1. Submitting sends the code on a second thread, which posts -2 and then -4 on
 * success, or -3 otherwise. The static flags isThreadStart and isChecking stop duplicate requests,
 * and any result from the rebind screen finishes this activity.
 */
package com.dalvodor.activity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvodor.data.HttpConnect;
import com.dalvodor.data.StaticData;

public class SettingBindPhoneActivity extends Activity implements View.OnClickListener{

	/**
	 * Countdown length in seconds: the worker posts every value from 120 down to 0, which is 121
	 * messages about one second apart, and the value 120 also triggers the "sent" toast.
	 */
	private static final int MAX_TIME = 120;
	private static final String UNBIND_URL = "http://www.service.example/appServlet/phoneAction_unbind.action";
	private static final String GET_CODE_URL = "http://www.service.example/appServlet/unbindPhoneSMSAction.action";

	private Button btnGetCode;
	private Button btnUnbind;
	private EditText etCode;
	private TextView tvPhone;
	private Toast toastCodeErr;
	private Toast toastSended;

	private String code;
	private Thread sendSmsThread;
	/**
	 * Static, so every instance of this screen shares it; sendSms sets it, and only the handler
	 * clears it, on -1 or 0.
	 */
	private static boolean isThreadStart = false;
	/**
	 * Static guard against overlapping unbind requests; it is cleared on empty input or at the end
	 * of the unbind thread.
	 */
	private static boolean isChecking = false;
	private RelativeLayout rlLoading; 

	/**
	 * Created on the UI thread, so worker threads post codes here instead of touching views;
	 * negative what values are events, and non-negative ones are seconds left in the countdown.
	 */
	private final Handler handler = new Handler(new Handler.Callback(){

		@Override
		public boolean handleMessage(Message msg) {
			// -1 means the code request got a reply other than "0": the button is restored and a
			// new request is allowed.
			if (msg.what==-1) {
				btnGetCode.setText("点击重新获取");
				Toast.makeText(getApplicationContext(), "短信下发失败", Toast.LENGTH_LONG).show();
				btnGetCode.setBackgroundResource(R.drawable.btn_green_selector_full);
				isThreadStart = false;
			}else if(msg.what==-2){
				rlLoading.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), "解绑成功，请重新绑定手机", Toast.LENGTH_SHORT).show();
			}else if (msg.what==-3) {
				Toast.makeText(getApplicationContext(), "验证码不正确", Toast.LENGTH_LONG).show();
				rlLoading.setVisibility(View.GONE);
			}else if (msg.what==-4) {
				Intent intent = new Intent(SettingBindPhoneActivity.this,SettingRebindPhoneActivity.class);
				SettingBindPhoneActivity.this.startActivityForResult(intent, 1);
			}else {
				// 0 is the last countdown tick, so requesting is re-enabled; for example, what 37
				// shows "37秒后可重试".
				if (msg.what==0) {
					btnGetCode.setBackgroundResource(R.drawable.btn_green_selector_full);
					btnGetCode.setText("点击重新获取");
					isThreadStart = false;
				}else {
					btnGetCode.setText(msg.what+"秒后可重试");
					if (msg.what==MAX_TIME) {
						Toast.makeText(getApplicationContext(), "短信已下发，请注意查收", Toast.LENGTH_SHORT).show();
					}
				}
			}
			return false;
		}

	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_bind_phone);


		//判断是否存在手机号
		try {
			// If the stored phone is empty, the rebind screen opens at once; any exception here is
			// only logged, and setup continues.
			String phone = StaticData.user.getTelephone();
			if (phone.length()==0) {
				Intent intent = new Intent(SettingBindPhoneActivity.this,SettingRebindPhoneActivity.class);
				SettingBindPhoneActivity.this.startActivityForResult(intent, 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		//加载控件
		rlLoading = (RelativeLayout) findViewById(R.id.inc_loading);
		btnGetCode = (Button)findViewById(R.id.btn_get_code);
		btnUnbind = (Button) findViewById(R.id.btn_unbind);
		etCode = (EditText) findViewById(R.id.et_code);
		tvPhone = (TextView) findViewById(R.id.tv_bind_phone);

		//设置监听
		btnGetCode.setOnClickListener(this);
		btnUnbind.setOnClickListener(this);

		//显示手机号
		tvPhone.setText(StaticData.user.getTelephone());
		initTitleBar();

		//创建系列toast
		toastSended = Toast.makeText(getApplicationContext(), "短信已下发,请耐心等候", Toast.LENGTH_SHORT);
		// Each toast is built once and reused on every repeated tap.
		toastCodeErr =Toast.makeText(getApplicationContext(), "请输入验证码", Toast.LENGTH_SHORT);

		((TextView)findViewById(R.id.tv_progressbar_loading)).setText("正在校验");
	}


	/**
	 * 初始化顶部标题栏
	 */
	private void initTitleBar(){
		TextView title = (TextView)findViewById(R.id.title_tv);
		title.setText("更换手机");
		ImageView titleBtnBack = (ImageView)findViewById(R.id.back_img);
		titleBtnBack.setVisibility(View.VISIBLE); 
		titleBtnBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.back_img) {
			finish();
		}else if (v==btnGetCode) {
			sendSms();
		}else if (v==btnUnbind) {
			unbind();
		}
	}

	/**
	 * 申请下发验证码
	 */
	private void sendSms(){
		// While a send or its countdown is running, a further tap only shows the "already sent"
		// toast.
		if (isThreadStart) {
			toastSended.show();
		}else {
			isThreadStart = true;
			btnGetCode.setBackgroundResource(R.drawable.btn_gray_full);
			btnGetCode.setText("正在下发短信");
			sendSmsThread = new Thread(){
				private Message msg;
				@Override
				public void run() {
					try {
						String codeResult = HttpConnect.doGet(GET_CODE_URL);
						if (!codeResult.equals("0")) {
							msg = new Message();
							msg.what=-1;
							handler.sendMessage(msg);
						}else {
							// Each tick is posted before the sleep, so 0 arrives after 120 sleeps,
							// roughly two minutes.
							for (int i=MAX_TIME;i>=0;i--) {
								msg = new Message();
								msg.what=i;
								handler.sendMessage(msg);
								Thread.sleep(1000);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			sendSmsThread.start();
		}

	}

	/**
	 * 提交验证码解除手机绑定
	 */
	private void unbind(){
		if (!isChecking) {
			isChecking = true;
			// Stored in a field because the worker thread reads it later.
			code = etCode.getText().toString();
			// Empty input shows the prompt and releases the guard so the user can retry.
			if (code.length()<1) {
				toastCodeErr.show();
				isChecking = false;
				return;
			}
			rlLoading.setVisibility(View.VISIBLE);
			new Thread(){
				@Override
				public void run() {
					String encodedCode;
					try {
						// Encoding keeps characters such as '&' or spaces from breaking the query
						// string; UTF-8 is a standard charset, so the fallback is not expected to
						// run.
						encodedCode = URLEncoder.encode(code, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						encodedCode = code;
					}
					String unbindResult = HttpConnect.doGet(UNBIND_URL+"?code="+encodedCode);
					// "0" means unbound: -2 hides the overlay and shows the toast, and the
					// one-second pause before -4 leaves that toast visible.
					if (unbindResult.equals("0")) {
						Message msg = new Message();
						msg.what=-2;
						handler.sendMessage(msg);
						try {
							sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Message msg2 = new Message();
						msg2.what=-4;
						handler.sendMessage(msg2);
					}else {
						Message msg = new Message();
						msg.what=-3;
						handler.sendMessage(msg);
					}
					isChecking = false;
				}
			}.start();

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Ignores the request and result codes, so leaving the rebind screen in any way also
		// closes this one.
		finish();
	}


}
