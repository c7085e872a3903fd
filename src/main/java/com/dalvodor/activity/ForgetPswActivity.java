/*
 * Lets a user reset a forgotten password in two steps: request an SMS code for an 11-character
 * phone number, then submit that code with a new password typed twice. Each network call runs on
 * its own background thread through HttpConnect.doGet and reports back by posting an integer to
 * the main-thread handler. Negative values are outcomes and non-negative values are countdown
 * seconds. The static isThreadStart flag blocks a second SMS request while one is in progress. The
 * password section only becomes visible when the first countdown tick, MAX_TIME, arrives.
 */
package com.dalvodor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvodor.data.HttpConnect;

// 忘记密码，重置密码
public class ForgetPswActivity extends Activity implements View.OnClickListener {

	/**
	 * Built once in onCreate, so repeated taps reuse the same instance instead of stacking new
	 * toasts.
	 */
	private Toast toastSended;
	private Toast toastInputErr;
	private Toast toastCodeErr;
	private Toast toastPswErr;

	private LinearLayout llSettingPsw;
	private RelativeLayout rlLoading;
	private EditText etPhone;
	private EditText etCode;
	private TextView tvPhoneCount;
	private EditText etPsw1;
	private EditText etPsw2;
	private Button btnGetCode;
	private Button btnSubmit;

	/**
	 * Stays null until the first SMS request, so pressing back before that throws
	 * NullPointerException inside the try, and the catch swallows it.
	 */
	private Thread sendSmsThread;

	/**
	 * The send endpoint answers "0" on success and "-82" for an unknown phone number, and any
	 * other reply is treated as a send failure.
	 */
	private static final String SEND_SMS_URL = "http://www.petcare.example/petServlet/sendForgetPasswordSMSAction.action";
	private static final String RESET_PSW_URL = "http://www.petcare.example/petServlet/forgetPSWAction.action";
	/**
	 * The countdown thread posts every value from 120 down to 0 one second apart, which is 121
	 * ticks, about two minutes.
	 */
	private static final int MAX_TIME = 120;
	/**
	 * Static, so it outlives a single activity instance; it is cleared by a failed send, an
	 * unknown user, the final tick or finish().
	 */
	private static boolean isThreadStart = false;
	private static boolean isChecking = false;

	private String phone;
	private String code;
	private String psw;

	/**
	 * Created during field initialisation on the UI thread, so it runs callbacks there and may
	 * touch views the background threads cannot.
	 */
	private final Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			int code = msg.what;
			if (code == -1) {
				btnGetCode.setText("点击重新获取");
				Toast.makeText(getApplicationContext(), "短信下发失败", Toast.LENGTH_LONG)
						.show();
				btnGetCode
						.setBackgroundResource(R.drawable.btn_green_selector_full);
				isThreadStart = false;
			} else if (code == -2) {
				Toast.makeText(getApplicationContext(), "密码重置成功，请记住新密码",
						Toast.LENGTH_LONG).show();
				rlLoading.setVisibility(View.GONE);
			} else if (code == -3) {
				Toast.makeText(getApplicationContext(), "验证码不正确",
						Toast.LENGTH_LONG).show();
				rlLoading.setVisibility(View.GONE);
			} else if (code == -4) {
				finish();
			} else if (code == -5) {
				btnGetCode.setText("点击重新获取");
				Toast.makeText(getApplicationContext(), "用户不存在",
						Toast.LENGTH_LONG).show();
				btnGetCode
						.setBackgroundResource(R.drawable.btn_green_selector_full);
				isThreadStart = false;
			} else if (code == -6) {
				Toast.makeText(getApplicationContext(), "密码要以字母开始，长度6-18",
						Toast.LENGTH_LONG).show();
				isThreadStart = false;
			} else if (code == 0) {
				btnGetCode
						.setBackgroundResource(R.drawable.btn_green_selector_full);
				btnGetCode.setText("点击重新获取");
				isThreadStart = false;
			} else {
				btnGetCode.setText(msg.what + "秒后可重试");
				// 120 is only posted as the first tick after the server returned "0", so it marks
				// a successful send.
				if (code == MAX_TIME) {
					llSettingPsw.setVisibility(View.VISIBLE);
					Toast.makeText(getApplicationContext(), "短信已下发，请注意查收",
							Toast.LENGTH_SHORT).show();
				}
			}
			return false;
		}
	});

	@SuppressLint("ShowToast")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_psw);
		initTitleBar();

		toastSended = Toast.makeText(getApplicationContext(), "短信已下发,请耐心等候",
				Toast.LENGTH_SHORT);
		toastInputErr = Toast.makeText(getApplicationContext(), "请输入11位手机号码",
				Toast.LENGTH_SHORT);
		toastCodeErr = Toast.makeText(getApplicationContext(), "请输入验证码",
				Toast.LENGTH_SHORT);
		toastPswErr = Toast.makeText(getApplicationContext(), "两次密码不一致",
				Toast.LENGTH_SHORT);

		llSettingPsw = (LinearLayout) findViewById(R.id.ll_setting_psw);
		rlLoading = (RelativeLayout) findViewById(R.id.inc_loading);
		etPhone = (EditText) findViewById(R.id.et_phone);
		etCode = (EditText) findViewById(R.id.et_code);
		tvPhoneCount = (TextView) findViewById(R.id.tv_phone_count);
		etPsw1 = (EditText) findViewById(R.id.et_psw1);
		etPsw2 = (EditText) findViewById(R.id.et_psw2);
		btnGetCode = (Button) findViewById(R.id.btn_get_code);
		btnSubmit = (Button) findViewById(R.id.btn_turn_next);

		etPhone.addTextChangedListener(new TextWatcher() {
			// 显示已输入的手机号长度，超过11位时变色提示
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// For example, typing 12 characters shows "(12/11)" in pink, while 11 or fewer
				// uses the tint colour.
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
		btnSubmit.setOnClickListener(this);
	}

	private void initTitleBar() {
		((TextView) findViewById(R.id.title_tv)).setText("重置密码");
		ImageView titleBtnBack = (ImageView) findViewById(R.id.back_img);
		titleBtnBack.setVisibility(View.VISIBLE);
		titleBtnBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			try {
				// Interrupting wakes the countdown's sleep with InterruptedException, which its
				// catch absorbs, ending the loop early.
				sendSmsThread.interrupt();
			} catch (Exception e) {
				e.printStackTrace();
			}
			finish();
			break;
		case R.id.btn_get_code:
			sendSms();
			break;
		case R.id.btn_turn_next:
			submit();
			break;
		default:
			break;
		}
	}

	private void sendSms() {
		phone = etPhone.getText().toString();
		// Only the length is checked; digits are not enforced.
		if (phone.length() != 11) {
			toastInputErr.show();
		} else {
			if (isThreadStart) {
				toastSended.show();
			} else {
				// Set on the UI thread before the worker starts, so a fast second tap already sees
				// it and only gets the toast.
				isThreadStart = true;
				btnGetCode.setBackgroundResource(R.drawable.btn_gray_full);
				btnGetCode.setText("正在下发短信");
				sendSmsThread = new Thread() {
					private Message msg;

					@Override
					public void run() {
						try {
							// Uri.encode percent-encodes the value so it cannot break the query
							// string.
							String result = HttpConnect.doGet(SEND_SMS_URL
									+ "?telephone=" + Uri.encode(phone));
							if (result.equals("-82")) {
								msg = new Message();
								msg.what = -5; // 用户不存在
								handler.sendMessage(msg);
							} else if (!result.equals("0")) {
								msg = new Message();
								msg.what = -1; // 短信下发失败
								handler.sendMessage(msg);
							} else {
								// Each tick is posted before the one-second sleep, so the button
								// shows 120 immediately.
								for (int i = MAX_TIME; i >= 0; i--) {
									msg = new Message();
									msg.what = i;
									// 向handler发送消息
									handler.sendMessage(msg);
									sleep(1000);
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
	}

	/**
	 * Requires a non-empty code and two identical password fields; the phone number is not part of
	 * the reset request.
	 */
	private void submit() {
		code = etCode.getText().toString();
		psw = etPsw1.getText().toString();
		String psw2 = etPsw2.getText().toString();
		if (code.length() < 1) {
			toastCodeErr.show();
		} else if (!psw.equals(psw2)) {
			toastPswErr.show();
		} else {
			// The loading overlay stays up until the handler receives -2 or -3.
			rlLoading.setVisibility(View.VISIBLE);
			new Thread() {
				@Override
				public void run() {
					String result = HttpConnect.doGet(RESET_PSW_URL
							+ "?code=" + Uri.encode(code) + "&newPassword=" + Uri.encode(psw));
					if (result.equals("0")) {
						Message msg = new Message();
						msg.what = -2;
						handler.sendMessage(msg);
						try {
							// The pause gives the success toast a moment on screen before -4
							// finishes the activity.
							sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						msg = new Message();
						msg.what = -4;
						handler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = -3;
						handler.sendMessage(msg);
					}
					isChecking = false;
				}

			}.start();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Clearing the static flag lets the next instance of this screen request an SMS straight
		// away.
		isThreadStart = false;
	}
}
