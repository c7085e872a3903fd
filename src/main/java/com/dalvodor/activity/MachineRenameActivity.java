/*
 * Lets the user edit a machine's name and submits it as a GET to RENAME_URL on a background
 * thread. The reply text travels back in a Message bundle under "str" to the handler, which clears
 * the busy flag and either returns the new name with RESULT_OK and closes, or shows the reply in a
 * failure toast. isRenaming stops a second submit from starting while a request is in flight.
 */
package com.dalvodor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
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
import com.dalvodor.utils.UnicodeUtil;

/**
 * Renames the machine whose id and current name come in the "id" and "name" extras. On success
 * the new name goes back to the caller in the "name" extra.
 */
public class MachineRenameActivity extends Activity implements View.OnClickListener {
	private static final String RENAME_URL = "http://api.vendor.example/servlet/alterMachineNameAction.action";
	private EditText etName;
	private Button btnSubmit;
	/**
	 * rename is read both by the request thread and by the handler after the reply.
	 */
	private String id, name, rename;
	private boolean isRenaming = false;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			isRenaming = false;
			String str = msg.getData().getString("str");
			// Only the exact reply "0" means success; any other text is appended to the failure
			// toast.
			if (str.equals("0")) {
				Toast.makeText(getApplicationContext(), "修改名称成功", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				// The caller receives the name as typed, not the escaped form sent in the request.
				intent.putExtra("name", rename);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				Toast.makeText(getApplicationContext(), "修改名称失败 " + str, Toast.LENGTH_SHORT).show();
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_machine_rename);
		etName = (EditText) findViewById(R.id.et_machine_rename);
		btnSubmit = (Button) findViewById(R.id.btn_machine_rename_submit);
		btnSubmit.setOnClickListener(this);
		initTitleBar();
		Bundle b = getIntent().getExtras();
		id = b.getString("id");
		name = b.getString("name");
		etName.setText(name);
		// Places the cursor after the current name so typing continues at its end.
		etName.setSelection(etName.getText().length());
	}

	private void initTitleBar() {
		TextView tvTitle = (TextView) findViewById(R.id.title_tv);
		tvTitle.setText("修改设备名称");
		ImageView titleBtnBack = (ImageView) findViewById(R.id.back_img);
		titleBtnBack.setVisibility(View.VISIBLE);
		titleBtnBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.back_img) {
			finish();
		} else if (view == btnSubmit) {
			rename = etName.getText().toString();
			// Only an empty name is rejected locally; a name of spaces is sent as is.
			if (rename.length() == 0) {
				Toast.makeText(getApplicationContext(), "请设置名称", Toast.LENGTH_SHORT).show();
			} else if (!isRenaming) {
				isRenaming = true;
				new Thread() {
					@Override
					public void run() {
						// The name is escaped with UnicodeUtil.stringToUnicode before it goes into
						// the query; the id is appended unchanged.
						String url = RENAME_URL + "?name=" + UnicodeUtil.stringToUnicode(rename)
								+ "&machine_id=" + id;
						String str = HttpConnect.doGet(url);
						Message msg = new Message();
						Bundle data = new Bundle();
						data.putString("str", str);
						msg.setData(data);
						handler.sendMessage(msg);
					}
				}.start();
			}
		}
	}
}
