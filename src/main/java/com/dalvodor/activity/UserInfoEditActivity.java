/*
 * Edits one profile field chosen by the caller's 'pos' extra and reports which field changed
 * through its result code. pos 2 maps to index 0 (age), pos 0 to index 2 (account name), and any
 * other value to index 1 (occupation). The index selects the label, the input type and, on submit,
 * the field written to StaticData.user. finish is overridden so that leaving without submitting
 * returns RESULT_CANCELED.
 */
package com.dalvodor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvodor.data.StaticData;
import com.dalvodor.utils.UnicodeUtil;

public class UserInfoEditActivity extends Activity implements View.OnClickListener {

	private static final String[] itemName = { "年龄", "职业", "账号名" };
	/**
	 * Indexed in step with itemName.
	 */
	private static final int[] ET_TYPE = { InputType.TYPE_CLASS_NUMBER,
			InputType.TYPE_CLASS_TEXT, 111 };

	private TextView tvName;
	private EditText etValue;
	private Button btnSubmit;
	private String value;
	private boolean isInfoChange = false;
	private int p;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info_edit);

		tvName = (TextView) findViewById(R.id.tv_user_info_name);
		etValue = (EditText) findViewById(R.id.et_user_info_val);
		btnSubmit = (Button) findViewById(R.id.btn_user_info_submit);
		btnSubmit.setOnClickListener(this);

		initTitleBar();

		Intent intent = getIntent();
		// getExtras() must be non-null, so this screen has to be started with a 'pos' extra.
		int pos = intent.getExtras().getInt("pos");
		// pos 2年龄
		// 0账号名
		// 其他为职业
		if (pos == 2) p = 0;
		else if (pos == 0) p = 2;
		else p = 1;
		
		tvName.setText("修改 " + itemName[p] + " 为:");

		etValue.setInputType(ET_TYPE[p]);
		// Only age is prefilled, and '0' is shown as empty, as on the profile screen.
		switch (p) {
		case 0:
			String age = StaticData.user.getAge();
			if (age.equals("0")) {
				etValue.setText("");
			} else {
				etValue.setText(age);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {

		((TextView) findViewById(R.id.title_tv)).setText("修改资料");
		ImageView titleBtnBack = (ImageView) findViewById(R.id.back_img);
		titleBtnBack.setVisibility(View.VISIBLE);
		titleBtnBack.setOnClickListener(this);
	}



	/**
	 * Occupation only returns code 3 and stores nothing. The account is stored unicode-escaped,
	 * and the caller sends it that way.
	 */
	public void submmit() {
		value = etValue.getText().toString();
		switch (p) {
		case 0:
			StaticData.user.setAge(value);
			// isInfoChange is set before finish so the override does not replace the result code.
			isInfoChange = true;
			setResult(2);
			finish();
			break;
		case 1:
			isInfoChange = true;
			setResult(3);
			finish();
			break;
		case 2:
			isInfoChange = true;
			StaticData.user.setAccount(UnicodeUtil.stringToUnicode(value));
			setResult(5);
			finish();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_img) {
			finish();
		} else if (v.getId() == R.id.btn_user_info_submit) {
			submmit();
		}
	}

	@Override
	public void finish() {
		if(!isInfoChange) setResult(RESULT_CANCELED);	//无改变
		
		super.finish();
	}
}
