/*
 * Lets the user bind a new phone number in two steps: request an SMS code for an 11-digit number,
 * then submit that code for checking. Both network calls run on background threads. Each thread
 * reports back only by posting integer codes to one Handler, which updates the UI on the main
 * thread. The codes are -1 for a failed send, 120 down to 0 for countdown seconds, -2 for bound,
 * -3 for a wrong code and -4 to close with result 1. The static flags isThreadStart and isChecking
 * block a second request while one is running.
 */
package com.dalvodor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.dalvodor.data.StaticData;

public class SettingRebindPhoneActivity extends Activity implements View.OnClickListener
{
	private Button btnGetCode, btnTurnNext;
	private EditText etPhone, etCode;
	private final static String SEND_SMS_URL = "http://www.app-service.example/appServlet/bindPhoneSMSAction.action";
	private final static String CHECK_CODE_URL = "http://www.app-service.example/appServlet/phoneAction_bind.action";
	private TextView tvPhoneCount;
	private Toast toastSended, toastInputErr, toastCodeErr;
	private Thread sendSmsThread;
	/**
	 * Static, so the flag is shared by all instances of this activity. It is true from a send
	 * request until the handler sees -1 or 0, or until the back button clears it.
	 */
	private static boolean isThreadStart = false;
	/**
	 * Also static. It is true while a code check is in flight, so extra taps on the next button do
	 * nothing.
	 */
	private static boolean isChecking = false;
	private RelativeLayout rlLoading;
	/**
	 * Countdown length in seconds. The send thread posts every value from this down to 0, which is
	 * 121 messages one second apart.
	 */
	private static final int MAX_TIME = 120;
	/**
	 * sendSms sets phone and the -2 branch reuses it to update the user, so a bind saves the
	 * number last sent an SMS, not what the field shows now.
	 */
	private String phone,code;

	@SuppressLint("ShowToast")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_rebind_phone);
		initTitleBar();
		toastSended = Toast.makeText(getApplicationContext(), "短信已下发,请耐心等候", Toast.LENGTH_SHORT);
		toastInputErr = Toast.makeText(getApplicationContext(), "请输入11位手机号码", Toast.LENGTH_SHORT);
		toastCodeErr = Toast.makeText(getApplicationContext(), "请输入验证码", Toast.LENGTH_SHORT);
		rlLoading = (RelativeLayout) findViewById(R.id.inc_loading);
		etPhone = (EditText) findViewById(R.id.et_phone);
		etCode = (EditText) findViewById(R.id.et_code);
		tvPhoneCount = (TextView) findViewById(R.id.tv_phone_count);
		btnGetCode = (Button) findViewById(R.id.btn_get_code);
		btnTurnNext = (Button) findViewById(R.id.btn_turn_next);
		
		etPhone.addTextChangedListener(new TextWatcher()
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Shows a live count such as (12/11) and turns pink once the length passes 11.
				// This only warns; sendSms still requires exactly 11.
				int len=s.length();
				tvPhoneCount.setText("(" + len+ "/11)");
				if(len>11)
					tvPhoneCount.setTextColor(getResources().getColor(R.color.pink));
				else
					tvPhoneCount.setTextColor(getResources().getColor(R.color.tint));
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable arg0)
			{
			}
		});

		btnGetCode.setOnClickListener(this);
		btnTurnNext.setOnClickListener(this);
		((TextView) findViewById(R.id.tv_progressbar_loading)).setText("正在校验");
	}

	private void initTitleBar()
	{
		((TextView) findViewById(R.id.title_tv)).setText("绑定手机");
		ImageView titleBtnBack = (ImageView) findViewById(R.id.back_img);
		titleBtnBack.setVisibility(View.VISIBLE);
		titleBtnBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_get_code:
				sendSms();
				break;
			case R.id.btn_turn_next:
				next();
				break;
			case R.id.back_img:
				try {
					// sendSmsThread is null if no code was ever requested; the exception that
					// raises is caught here, so the back button still closes the screen.
					sendSmsThread.interrupt();
				} catch (Exception e) {
					e.printStackTrace();
				}				
				isThreadStart = false; // 倒计时线程已中断，不会再复位
				finish();
				break;
		}
	}

	private void sendSms()
	{
		phone=etPhone.getText().toString();
		if (phone.length() != 11)
		{
			toastInputErr.show();
		} else
		{
			// A second tap during sending or the countdown only reminds the user that an SMS is on
			// its way.
			if(isThreadStart)
			{
				toastSended.show();
			}else
			{
				isThreadStart=true;
				btnGetCode.setBackgroundResource(R.drawable.btn_gray_full);
				btnGetCode.setText("正在下发短信");
				
				sendSmsThread=new Thread()
				{
					private Message msg;

					@Override
					public void run()
					{
						try
						{
							String result=HttpConnect.doGet(SEND_SMS_URL + "?telephone=" + phone);
							// Any reply other than "0" counts as failure and posts -1 once; on "0"
							// the countdown loop starts.
							if(!result.equals("0"))
							{
								msg = new Message();
								msg.what = -1;
								handler.sendMessage(msg);
							}
							else
							{
								for (int i = MAX_TIME; i >= 0; i--)
								{
									msg = new Message();
									msg.what = i;
									handler.sendMessage(msg);
									// An exception, including an interrupt during this sleep, ends
									// the loop without posting 0, so the button is not reset.
									sleep(1000);
								}
							}
						} catch (Exception e)
						{
							e.printStackTrace();
						}

					}
				};
				sendSmsThread.start();			
			}
		}
	}

	private void next()
	{
		// Set here on the UI thread and cleared by the worker thread once its answer has been
		// posted.
		if(!isChecking)
		{
			isChecking=true;
			code=etCode.getText().toString();
			if(code.length()<1)
			{
				toastCodeErr.show();
				isChecking=false;
				return;
			}
			rlLoading.setVisibility(View.VISIBLE);
			new Thread()
			{
				@Override
				public void run()
				{
					String result = HttpConnect.doGet(CHECK_CODE_URL + "?code=" + code);
					Message msg;
					// On success, -2 updates the user data, and the one-second pause lets its
					// toast show before -4 closes the screen.
					if(result.equals("0"))
					{
						msg=new Message();
						msg.what=-2;
						handler.sendMessage(msg);
						try
						{
							sleep(1000);
						} catch (InterruptedException e)
						{
							e.printStackTrace();
						}
						msg=new Message();
						msg.what=-4;
						handler.sendMessage(msg);
					}else
					{
						msg=new Message();
						msg.what=-3;
						handler.sendMessage(msg);
					}
					isChecking=false;
				}
			}.start();
			
		}
	}
	
	private final Handler handler = new Handler(new Handler.Callback()
	{

		@Override
		public boolean handleMessage(Message msg)
		{
			if (msg.what == -1)
			{
				btnGetCode.setText("点击重新获取");
				Toast.makeText(getApplicationContext(), "短信下发失败", Toast.LENGTH_LONG).show();
				btnGetCode.setBackgroundResource(R.drawable.btn_green_selector_full);
				// Clearing the flag lets the user tap again to retry the send.
				isThreadStart=false;
			}else if (msg.what == -2)
			{
				rlLoading.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), "绑定成功", Toast.LENGTH_SHORT).show();
				StaticData.user.setTelephone(phone);
				StaticData.setSPData(getApplicationContext(), "username", "");
				StaticData.setSPData(getApplicationContext(), "userpsw", "");
			}else if(msg.what==-3)
			{
				Toast.makeText(getApplicationContext(), "验证码不正确", Toast.LENGTH_LONG).show();
				rlLoading.setVisibility(View.GONE);
			}else if(msg.what==-4)
			{
				//通知上级
				setResult(1);
				finish();
			}else if (msg.what == 0)
			{
				btnGetCode.setBackgroundResource(R.drawable.btn_green_selector_full);
				btnGetCode.setText("点击重新获取");
				isThreadStart=false;
			} else
			{
				// Every positive value relabels the button with the seconds left; the first one,
				// 120, also confirms the SMS was sent.
				btnGetCode.setText(msg.what + "秒后可重试");
				if (msg.what == MAX_TIME)
				{
					Toast.makeText(getApplicationContext(), "短信已下发，请注意查收", Toast.LENGTH_SHORT).show();
				}
			}
			return false;
		}
	});

}
