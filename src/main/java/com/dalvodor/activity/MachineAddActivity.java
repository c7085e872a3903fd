/*
 * Guides adding a device in two stages. While no Wi-Fi network is connected, the screen keeps
 * polling the connected SSID and offers to open the system network picker. Once a network is
 * connected, it passes the SSID and password to MachineAddProcessActivity and waits for a result;
 * a positive id in that result swaps the Wi-Fi form for a naming form. Both the poll thread and
 * the rename thread report to the main thread through one shared handler. The shared field
 * wifiState decides when polling stops and what the confirm button does.
 */
package com.dalvodor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvodor.data.HttpConnect;
import com.dalvodor.utils.EspWifiAdminSimple;
import com.dalvodor.utils.UnicodeUtil;

public class MachineAddActivity extends Activity implements View.OnClickListener {
	private EspWifiAdminSimple mWifiAdmin;
	private TextView mTvApSsid;
	private EditText mEdtApPassword;
	private EditText etMachName;
	private Button mBtnConfirm, btnMachBind;
	private RelativeLayout rlPsw, rlInfo;
	private TextView tvErrInfo;
	private boolean isShowPsw = false;
	private ImageButton ibDisplayPsw;
	/**
	 * 0 means no connected SSID and 1 means connected; the poll loop ends at 1, and onClick
	 * branches on it.
	 */
	private int wifiState = 0;
	private LinearLayout llMachWifi, llMachBind;
	/**
	 * Set only by onActivityResult, which is also the only place the naming form is shown, so the
	 * rename query sends the id received there.
	 */
	private String id = "";
	private String rename = "";
	private static final String RENAME_URL = "http://api.vendor.example/servlet/alterMachineNameAction.action";
	private volatile Thread wifiPoll; // the running Wi-Fi poll; onPause clears it, which stops it

	/**
	 * Created with the activity, so messages run on the main thread. Message 0 refreshes the Wi-Fi
	 * views; message 1 carries the rename reply under "str", where "0" closes the screen and
	 * anything else is shown in a toast.
	 */
	private final Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0) {
				wifiStateChange();
				mWifiAdmin = new EspWifiAdminSimple(MachineAddActivity.this);
			} else if (msg.what == 1) {
				String str = msg.getData().getString("str");
				if (str.equals("0")) {
					Toast.makeText(getApplicationContext(), "设置名称成功", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(getApplicationContext(), "设置名称失败 " + str, Toast.LENGTH_SHORT).show();
				}
			}
			return false;
		}
	});

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_machine_add);
		mWifiAdmin = new EspWifiAdminSimple(this);
		rlPsw = (RelativeLayout) findViewById(R.id.rl_input_psw);
		rlInfo = (RelativeLayout) findViewById(R.id.rl_err_info);
		mTvApSsid = (TextView) findViewById(R.id.tv_ap_wifi_name);
		mEdtApPassword = (EditText) findViewById(R.id.et_ap_wifi_psw);
		etMachName = (EditText) findViewById(R.id.et_bind_name);
		mBtnConfirm = (Button) findViewById(R.id.btn_connect_confirm);
		btnMachBind = (Button) findViewById(R.id.btn_bind_confirm);
		ibDisplayPsw = (ImageButton) findViewById(R.id.ib_display_psw);
		tvErrInfo = (TextView) findViewById(R.id.tv_err_info);
		llMachWifi = (LinearLayout) findViewById(R.id.ll_mach_wifi);
		llMachBind = (LinearLayout) findViewById(R.id.ll_mach_bind);
		mBtnConfirm.setOnClickListener(this);
		btnMachBind.setOnClickListener(this);
		ibDisplayPsw.setOnClickListener(this);
		llMachWifi.setVisibility(View.VISIBLE);
		llMachBind.setVisibility(View.GONE);
		initTitleBar();
	}

	protected void onResume() {
		super.onResume();
		// Reset so the new poll thread checks at least once, even if a network was already
		// connected before the pause.
		wifiState = 0;
		// Poll the Wi-Fi state every two seconds until a network is connected or the screen pauses
		wifiPoll = new Thread() {
			private Message msg;

			public void run() {
				// Comparing with the field ends a stale thread: after onPause nulls it or a later
				// onResume replaces it, the old thread exits after at most one more sleep.
				while (wifiState != 1 && wifiPoll == this) {
					msg = new Message();
					msg.what = 0;
					handler.sendMessage(msg);
					try {
						sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		};
		wifiPoll.start();
		// Refreshes the views at once, alongside the thread's own first message.
		Message msg = new Message();
		msg.what = 0;
		handler.sendMessage(msg);
	}

	protected void onPause() {
		wifiPoll = null;
		super.onPause();
	}

	/**
	 * Runs only from handler message 0. A null SSID hides the password row and sets state 0;
	 * otherwise it sets state 1 and writes the SSID to the label that onClick later reads back.
	 */
	public void wifiStateChange() {
		String apSsid = mWifiAdmin.getWifiConnectedSsid();
		if (apSsid == null) {
			mTvApSsid.setText("未连接");
			tvErrInfo.setText("请开启并链接WIFI");
			rlPsw.setVisibility(View.GONE);
			rlInfo.setVisibility(View.VISIBLE);
			mBtnConfirm.setText("去开启WIFI");
			wifiState = 0;
		} else {
			rlPsw.setVisibility(View.VISIBLE);
			rlInfo.setVisibility(View.GONE);
			mBtnConfirm.setText("一键添加");
			wifiState = 1;
			mTvApSsid.setText(apSsid);
		}
	}

	private void initTitleBar() {
		((TextView) findViewById(R.id.title_tv)).setText("设备连接");
		ImageView titleBtnBack = (ImageView) findViewById(R.id.back_img);
		titleBtnBack.setVisibility(View.VISIBLE);
		titleBtnBack.setOnClickListener(this);
	}

	public void onClick(View v) {
		if (v == mBtnConfirm) {
			// The picker is opened by action string; returning to this screen calls onResume,
			// which restarts polling.
			if (wifiState == 0) {
				Intent intent = new Intent();
				intent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
				startActivity(intent);
			} else {
				String apSsid = mTvApSsid.getText().toString();
				String apPassword = mEdtApPassword.getText().toString();
				startLink(apSsid, apPassword);
			}
		} else if (v == ibDisplayPsw) {
			// Toggles between masked and plain text; the flag records the state before this click.
			if (isShowPsw) {
				mEdtApPassword.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				ibDisplayPsw.setImageResource(R.drawable.icon_eye);
			} else {
				mEdtApPassword.setInputType(InputType.TYPE_CLASS_TEXT);
				ibDisplayPsw.setImageResource(R.drawable.icon_eye_select);
			}
			isShowPsw = !isShowPsw;
			// Changing the input type can move the cursor, so it is put back at the end of the
			// text.
			mEdtApPassword.setSelection(mEdtApPassword.getText().length());
		} else if (v == btnMachBind) {
			rename = etMachName.getText().toString();
			if (rename.length() == 0) {
				Toast.makeText(getApplicationContext(), "请设置名称", Toast.LENGTH_SHORT).show();
			} else {
				new Thread() {
					@Override
					public void run() {
						// The name passes through UnicodeUtil before being added to the query.
						String url = RENAME_URL + "?name="
								+ UnicodeUtil.stringToUnicode(rename) + "&machine_id=" + id;
						String str = HttpConnect.doGet(url);
						Message msg = new Message();
						msg.what = 1;
						Bundle data = new Bundle();
						data.putString("str", str);
						msg.setData(data);
						handler.sendMessage(msg);
					}
				}.start();
			}
		}else if(v.getId()==R.id.back_img){
			this.finish();
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode 1 is handled. A positive id shows the naming form, zero or less closes
		// the screen, and missing extras or a non-numeric id are caught, so the Wi-Fi form stays.
		if(resultCode == 1){
			try {
				id = data.getExtras().getString("id");
				int rs = Integer.parseInt(id);
				if(rs>0){
					llMachWifi.setVisibility(View.GONE);
					llMachBind.setVisibility(View.VISIBLE);
				}else{
					this.finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void startLink(String apSsid, String apPassword) {

		Intent intent = new Intent(MachineAddActivity.this,
				MachineAddProcessActivity.class);
		intent.putExtra("ssid", apSsid);
		intent.putExtra("psw", apPassword);
		// Request code 1 is sent, but onActivityResult checks only the result code.
		startActivityForResult(intent, 1);
	}
}
