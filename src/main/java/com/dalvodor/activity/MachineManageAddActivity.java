/*
 * Binds another user, entered by phone number, to the machine whose id comes from the intent
 * extras. A submit click with a non-empty number opens a confirmation dialog, and confirming
 * starts a background request. The handler reads the numeric reply, closing the screen on 0 and
 * showing a failure message otherwise. While a request runs, isAdding makes further submits show
 * only a waiting toast.
 */
package com.dalvodor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.dalvodor.view.DialogAlert;

import java.net.URLEncoder;

public class MachineManageAddActivity extends Activity implements View.OnClickListener{
	private static final String BIND_USER="http://www.service.example/appServlet/bindMachineForOthersAction.action";
	private EditText etPhone;
	private Button btnSubmit;
	private String id,phone;
	/**
	 * Built once in onCreate and reused, so repeated taps during a request show the same toast.
	 */
	private Toast toastErr;
	private DialogAlert dialog; 
	private boolean isAdding=false;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Cleared on every reply, success or failure, so submit works again.
			isAdding=false;
			int w=msg.what;
			// Only a reply of 0 counts as success; -1 comes from any exception in the request
			// thread.
			if(w==0){
				Toast.makeText(getApplicationContext(), "添加成功", Toast.LENGTH_LONG).show();
				finish();
			}
			else Toast.makeText(getApplicationContext(), "添加失败", Toast.LENGTH_SHORT).show();
			return false;
		}
	});
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_machine_manage_add);
		etPhone=(EditText)findViewById(R.id.et_machine_add_user);
		btnSubmit=(Button)findViewById(R.id.btn_machine_add_submit);
		initTitleBar();
		btnSubmit.setOnClickListener(this);
		id=getIntent().getExtras().getString("id");
		toastErr=Toast.makeText(getApplicationContext(), "正在添加设备，请稍后", Toast.LENGTH_SHORT);
	}
	
	private void initTitleBar() {
		TextView tvTitle = (TextView) findViewById(R.id.title_tv);
		tvTitle.setText("添加用户绑定到设备");
		ImageView titleBtnBack = (ImageView) findViewById(R.id.back_img);
		titleBtnBack.setVisibility(View.VISIBLE);
		titleBtnBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.back_img) {
			finish();
		}else if(view==btnSubmit){
			if(isAdding)toastErr.show();
			else{
				phone=etPhone.getText().toString();
				// An empty field does nothing and shows no message.
				if(phone.length()>0)
					bindMachine();
			}
		}
	}
	
	public void bindMachine(){
    	dialog = new DialogAlert(MachineManageAddActivity.this, true);
    	dialog.setContent("添加绑定", "请确认新绑定用户:\n " + phone, "确定", "取消");
    	dialog.setDialogCallback(new DialogAlert.Dialogconfirm() {
			@Override
			public void dialogdo() {
				// Set only after the user confirms, not when the dialog opens.
				isAdding=true;
				new Thread(){
					public void run() {
						try {
							StringBuffer url = new StringBuffer(BIND_USER);
							url.append("?").append("machine_id=").append(id)
									.append("&").append("telephone=").append(URLEncoder.encode(phone, "UTF-8"));
							String str = HttpConnect.doGet(url.toString());
							Message msg=new Message();
							// A reply that is not an integer throws here and is reported as -1
							// below.
							msg.what=Integer.parseInt(str);
							handler.sendMessage(msg);
						} catch (Exception e) {
							// report the failure so the adding flag is reset
							Message msg=new Message();
							msg.what=-1;
							handler.sendMessage(msg);
							e.printStackTrace();
						}
					};
				}.start();
			}
		}, new DialogAlert.Dialogcancel() {
			@Override
			public void dialogCancel() {
			}
		});
		dialog.show();
    }
}
