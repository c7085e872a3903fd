/*
 * Changes the password after checks on the UI thread. All fields must be non-empty, the new
 * password must be at least 6 characters, the confirmation must match, and no request may be in
 * flight. A worker thread then sends both passwords URL-encoded as query parameters and maps the
 * reply "0" to 0, "-98" to 1 and anything else to 2. The handler shows the outcome, clears the
 * saved "userpsw" and updates HttpConnect.psw on success, and always clears isSubmitting.
 */
package com.dalvodor.activity;

import java.net.URLEncoder;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvodor.data.HttpConnect;
import com.dalvodor.data.StaticData;

public class SettingPswActivity extends Activity implements View.OnClickListener{

	private static final String CHANGE_PSW_URL = "http://www.service.example/appServlet/changePSWAction.action";

	private EditText etPswOld;
	private EditText etPswNew;
	private EditText etPswConfirm;
	private Button btnSubmit;

	private Context context;
	private Toast toastInfo;
	private Toast toastPswErr;
	private Toast toastPsw;
	private Toast toastSubmmit;

	private String pswOld;
	private String pswNew;
	/**
	 * True from the start of a request until the handler processes its reply; a valid submit in
	 * the meantime only shows the "in progress" toast.
	 */
	private boolean isSubmitting = false;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_psw);
		//加载控件
		etPswOld = (EditText) findViewById(R.id.et_psw_old);
		etPswNew = (EditText) findViewById(R.id.et_psw_new);
		etPswConfirm = (EditText) findViewById(R.id.et_psw_confirm);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(this);
		context = getApplicationContext();
		initTitleBar();
		//创建系列toast
		toastInfo = Toast.makeText(context, "请补全信息", Toast.LENGTH_SHORT);
		toastPswErr = Toast.makeText(context, "新密码过于简单！", Toast.LENGTH_SHORT);
		toastPsw = Toast.makeText(context, "两次密码不一致", Toast.LENGTH_SHORT);
		toastSubmmit = Toast.makeText(context, "正在修改密码", Toast.LENGTH_SHORT);
	}

	public void initTitleBar(){
		TextView title = (TextView)findViewById(R.id.title_tv);
		title.setText("修改密码");
		ImageView titleBtnBack = (ImageView)findViewById(R.id.back_img);
		titleBtnBack.setVisibility(View.VISIBLE); 
		titleBtnBack.setOnClickListener(this);
	}

	/**
	 * 提交密码
	 */
	public void submit(){
		pswOld = etPswOld.getText().toString();
		pswNew = etPswNew.getText().toString();
		String pswCfm = etPswConfirm.getText().toString();
		// The checks run in order: missing fields, then length, then match, then in-flight. For
		// example, a new password "abc12" with a matching confirmation fails on length (5 < 6).
		if (pswOld.length()==0||pswNew.length()==0||pswCfm.length()==0) {
			toastInfo.show();
		}else {
			if (pswNew.length()<6) {
				toastPswErr.show();
			}else if (!pswNew.equals(pswCfm)){
				toastPsw.show();
			}else if (isSubmitting){
				toastSubmmit.show();
			}else {
				isSubmitting = true;
				new Thread(){
					@Override
					public void run() {
						try {
							// URLEncoder.encode declares UnsupportedEncodingException, which is
							// caught below together with network errors.
							String url = CHANGE_PSW_URL+"?oldPassword="+URLEncoder.encode(pswOld, "UTF-8")
									+"&newPassword="+URLEncoder.encode(pswNew, "UTF-8");
							String str = HttpConnect.doGet(url);
							Message msg = new Message();
							// Code 2 covers every other reply; the handler uses it only to release
							// isSubmitting.
							if (str.equals("0")) {
								msg.what = 0;
							}else if (str.equals("-98")){
								msg.what=1;
							}else {
								msg.what = 2;
							}
							handler.sendMessage(msg);
						} catch (Exception e) {
							Toast.makeText(SettingPswActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
						}
					}
				}.start();
			}
		}
	}

	private Handler handler = new Handler(new Handler.Callback(){

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what==0) {
				Toast.makeText(getApplicationContext(), "密码修改成功，请记住新密码", Toast.LENGTH_SHORT).show();
				// Overwrites the saved "userpsw" with an empty string, so the old password is no
				// longer kept there.
				StaticData.setSPData(getApplicationContext(), "userpsw", "");
				HttpConnect.psw = pswNew; // 会话过期时用新密码重新登录
			}
			if (msg.what==1) {
				Toast.makeText(getApplicationContext(), "原密码错误！", Toast.LENGTH_LONG).show();
			}
			// Runs for every reply code, so one finished request always allows the next submit.
			isSubmitting = false;
			return false;
		}

	});

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_img) {
			finish();
		}
		// This is not an else branch, but the back arrow and btnSubmit are different views, so
		// only one action runs.
		if (v==btnSubmit) {
			submit();
		}
	}

}
