/*
 * Shows the wallet balance and lets the user open the history or the cash-out screen. The balance
 * is fetched from the server on every resume in a background thread, parsed as an integer count of
 * hundredths, and posted to the handler. The handler stores it in money, which the cash button
 * reads to decide between opening the cash screen and showing the low-balance toast.
 */
package com.dalvodor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvodor.data.HttpConnect;

import java.text.DecimalFormat;

public class UserWalletActivity extends Activity implements View.OnClickListener {
	private static final String GET_MONEY_URL = "http://www.app-host.example"+"/appServlet/countUserAccountAction";
	private LinearLayout llWalletMoney;
	private TextView tvWalletMoney;
	private Button btnWalletCash;
	private Toast toastErr;
	
	/**
	 * Stays 0 until a fetch succeeds, so the cash button shows the low-balance toast until then.
	 */
	private Double money = 0d;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_wallet);
		initTitleBar();
		llWalletMoney = (LinearLayout) findViewById(R.id.ll_wallet_money);
		tvWalletMoney = (TextView) findViewById(R.id.tv_wallet_money);
		btnWalletCash = (Button) findViewById(R.id.btn_wallet_cash);
		llWalletMoney.setOnClickListener(this);
		btnWalletCash.setOnClickListener(this);
		// Made once and reused, so repeated taps show the same toast instead of stacking new ones.
		toastErr = Toast.makeText(getApplicationContext(), "钱包余额不足", Toast.LENGTH_SHORT);
	}
	
	@Override
	protected void onResume() {
		// 获取钱包数据
		new Thread() {
			@Override
			public void run() {
				try {
					Message msg = handler.obtainMessage();
					String str = HttpConnect
							.doGet(GET_MONEY_URL);
					// An empty reply or one starting with '-' is code 2. A number that fails to
					// parse leaves what at 0. A thrown exception gives 3. Every code but 1 ends in
					// the same error toast.
					if (str.length() != 0 && str.charAt(0) != '-') {
						try {
							msg.arg1 = Integer.parseInt(str);
							msg.what = 1;
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						msg.what = 2;
					}
					handler.sendMessage(msg);
				} catch (Exception e) {
					Message msg = handler.obtainMessage();
					msg.what = 3;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			};
		}.start();
		super.onResume();
	}

	private void initTitleBar() {
		((TextView) findViewById(R.id.title_tv)).setText("我的钱包");
		ImageView titleBtnBack = (ImageView) findViewById(R.id.back_img);
		titleBtnBack.setVisibility(View.VISIBLE);
		titleBtnBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.back_img) {
			finish();
		} else if (view == llWalletMoney) {
			startActivity(new Intent(UserWalletActivity.this,
					UserWalletHistoryActivity.class));
		} else if (view == btnWalletCash) { // 提现
			if (money > 0.0) {
				Intent intent = new Intent(UserWalletActivity.this,
						UserWalletCashActivity.class);
				// money is sent as text from Double, e.g. "123.45".
				intent.putExtra("money", ""+money);
				startActivity(intent);
			}else{
				toastErr.show();
			}
		}
	}

	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 1) {
				// The integer is in hundredths: "12345" gives 123.45, shown as "123.45"; the
				// "0.00" pattern always shows two decimals.
				money = msg.arg1 * 0.01;

				DecimalFormat df = new DecimalFormat("0.00");
				String mStr = df.format(money);
				tvWalletMoney.setText("" + mStr);
			} else {
				Toast.makeText(getApplicationContext(), "出错!", Toast.LENGTH_SHORT)
						.show();
			}
			return false;
		}
	});
}
