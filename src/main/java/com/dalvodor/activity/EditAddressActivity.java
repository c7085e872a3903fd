/*
 * Shows the edit-address screen and wires only its title bar: the back image is made visible and
 * closes the screen, and the title text comes from a string resource.
 */
package com.dalvodor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 编辑地址: opened from the address list with no extras and no result.
 */
public class EditAddressActivity extends Activity implements View.OnClickListener {
	private ImageView back;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_address);

		back = (ImageView) findViewById(R.id.back_img);
		title = (TextView) findViewById(R.id.title_tv);
		back.setOnClickListener(this);

		back.setVisibility(View.VISIBLE);
		title.setVisibility(View.VISIBLE);
		title.setText(getString(R.string.title_activity_edit_address));
	}

	@Override
	public void onClick(View view) {
		// Only the back image is registered with this listener, so it is the only view that can
		// reach this switch.
		switch (view.getId()) {
		case R.id.back_img:
			finish();
			break;
		}
	}
}
