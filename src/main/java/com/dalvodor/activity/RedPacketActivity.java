/*
 * Shows a red packet's name, content and amount, read from string extras of the launching intent.
 * It also offers back and a link to the wallet.
 */
package com.dalvodor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class RedPacketActivity extends Activity implements View.OnClickListener {
	private ImageView ivBack;
	private TextView tvName, tvContent, tvMoney, tvWallet;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_red_packet);
		ivBack = (ImageView) findViewById(R.id.back_img);
		tvName = (TextView) findViewById(R.id.tv_red_packet_name);
		tvContent = (TextView) findViewById(R.id.tv_red_packet_content);
		tvMoney = (TextView) findViewById(R.id.tv_red_packet_money);
		tvWallet = (TextView) findViewById(R.id.tv_wallet);
		ivBack.setOnClickListener(this);
		// Both clickable views share onClick, which tells them apart by reference.
		tvWallet.setOnClickListener(this);
		Intent intent = this.getIntent();
		try {
			String name = intent.getStringExtra("name");
			String content = intent.getStringExtra("content");
			String money = intent.getStringExtra("money");
			tvName.setText(name);
			tvContent.setText(content);
			tvMoney.setText(money);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	@Override
	public void onClick(View v) {
		if (v == ivBack) {
			finish();
		} else if (v == tvWallet) {
			startActivity(new Intent(this,UserWalletActivity.class));
			finish();
		}
		
	}
	
}
