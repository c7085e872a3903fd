/*
 * Edits one fosterage field chosen by the "type" extra ("content", "photo" or "advantage"):
 * onCreate sets the title and prefills the editor, and submit returns both the content and
 * advantage strings, one taken from the editor and the other passed through unchanged. Result code
 * 1 means content was edited, 3 advantage, and 2 photo, which carries no data.
 */
package com.dalvodor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 编辑寄养信息（简介、照片、优势）
 *
 */
public class EditFosterageInfoActivity extends Activity implements View.OnClickListener {

	private ImageView back;
	private TextView title;
	private Button btn_editfosterage_submit; // 提交按钮
	private EditText et_editfosterage_val; // 编辑框
	/**
	 * Copied from the intent extras; typeString must not be null because every branch calls equals
	 * on it.
	 */
	private String typeString, contentString, advantageString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_fosterage_info);

		back = (ImageView) findViewById(R.id.back_img);
		title = (TextView) findViewById(R.id.title_tv);
		btn_editfosterage_submit = (Button) findViewById(R.id.btn_editfosterage_submit);
		et_editfosterage_val = (EditText) findViewById(R.id.et_editfosterage_val);

		btn_editfosterage_submit.setOnClickListener(this);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);

		/**
		 * 获取各state对应的数据
		 */
		Bundle bundle = this.getIntent().getExtras();
		this.typeString = bundle.getString("type");
		this.contentString = bundle.getString("content");
		this.advantageString = bundle.getString("advantage");

		// Any other type leaves the default title and an empty editor.
		if (typeString.equals("content")) {
			title.setText("编辑简介");
			et_editfosterage_val.setText(this.contentString);
		} else if (typeString.equals("photo")) {
			title.setText("上传照片");
		} else if (typeString.equals("advantage")) {
			et_editfosterage_val.setText(this.advantageString);
			title.setText("修改优势");
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_editfosterage_submit:
			if (typeString.equals("content")) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("return_content",et_editfosterage_val.getText().toString());// 成功返回值
				// The unedited field is returned as received so the caller can overwrite both
				// values from one result.
				bundle.putString("return_advantage",advantageString);
				intent.putExtras(bundle);
				setResult(1, intent);
				finish();
			} else if (typeString.equals("photo")) {
				// Only the code is set; the finish after the branches closes the screen.
				setResult(2);
			} else if (typeString.equals("advantage")) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("return_content",contentString);// 成功返回值
				bundle.putString("return_advantage",et_editfosterage_val.getText().toString());
				intent.putExtras(bundle);
				setResult(3, intent);
				finish();
			}
			// Runs for every type, including unknown ones, so submit always closes the screen.
			finish();
			break;
		case R.id.back_img:
			// Closes without setResult, so the caller gets the default canceled result.
			finish();
			break;
		default:
			break;
		}
	};

}
