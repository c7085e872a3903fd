/*
 * Reads the payment details from the launching extras, shows them, and on a pay tap builds a
 * quoted key=value order string and hands it to PayTask on a background thread. The result string
 * returns through the handler on the main thread, which re-enables the button, extracts
 * resultStatus and shows a success or failure dialog. The pay button stays disabled from the tap
 * until the result arrives, so only one payment runs at a time.
 */
package com.dalvodor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;

/**
 * The pay screen every payment goes through. Extras: money (String, in cents), goods_name,
 * goods_content, id (the order or user id) and type (1 fosterage deposit, 3 fosterage balance,
 * 5 membership). It shows what is paid for and the amount, pays through the payment service
 * and shows its result.
 */
public class FormPayActivity extends Activity implements OnClickListener {
	/**
	 * Tags the worker thread's message so the handler can tell a payment result from any other
	 * message.
	 */
	private static final int PAY_RESULT = 1;

	private String money;
	private String goods_name;
	private String goods_content;
	private int id;
	private int type;
	private Button btn_pay;
	private TextView tv_pay_money;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		// Every key is read with no default: a missing int extra reads as 0 and a missing string
		// as null.
		Bundle bundle = getIntent().getExtras();
		money = bundle.getString("money");
		goods_name = bundle.getString("goods_name");
		goods_content = bundle.getString("goods_content");
		id = bundle.getInt("id");
		type = bundle.getInt("type");

		TextView tvTitle = (TextView) findViewById(R.id.title_tv);
		tvTitle.setText("支付");
		ImageView titleBtnBack = (ImageView) findViewById(R.id.back_img);
		titleBtnBack.setVisibility(View.VISIBLE);
		titleBtnBack.setOnClickListener(this);

		((TextView) findViewById(R.id.pay_title)).setText(goods_name);
		((TextView) findViewById(R.id.tv_pay_allmoney)).setText(goods_content);
		tv_pay_money = (TextView) findViewById(R.id.tv_pay_money);
		tv_pay_money.setText("￥" + yuan());
		btn_pay = (Button) findViewById(R.id.btn_pay);
		btn_pay.setOnClickListener(this);
	}

	/** The amount in yuan with two decimals; money arrives in cents, e.g. "15000.0". */
	private String yuan() {
		try {
			// Example: "15000.0" parses to 15000.0, divided by 100 gives 150.0, formatted as
			// "150.00". Null or unparseable money is caught and shows as "0.00".
			return String.format("%.2f", Double.parseDouble(money) / 100);
		} catch (Exception e) {
			return "0.00";
		}
	}

	private String orderInfo() {
		// out_trade_no joins type, id and the current millisecond time, for example type 5 and id
		// 12 give "5_12_<millis>", so each tap creates a new trade number. total_fee uses the same
		// yuan() text shown on screen.
		return "out_trade_no=\"" + type + "_" + id + "_" + System.currentTimeMillis() + "\"" + "&subject=\""
				+ goods_name + "\"" + "&body=\"" + goods_content + "\"" + "&total_fee=\"" + yuan() + "\"";
	}

	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == PAY_RESULT) {
				btn_pay.setEnabled(true);
				String result = msg.obj + "";
				String status = "";
				int start = result.indexOf("resultStatus={");
				if (start >= 0) {
					// Example: in "resultStatus={9000};memo={}", start + 14 skips the 14
					// characters of "resultStatus={" and the text up to the next "}" is "9000". A
					// missing marker leaves status empty, which is reported as a failure.
					status = result.substring(start + 14, result.indexOf("}", start));
				}
				// Only the exact status "9000" counts as success.
				String text = status.equals("9000") ? "支付成功" : "支付失败";
				new AlertDialog.Builder(FormPayActivity.this)
						.setTitle(R.string.pay_result_tip)
						.setMessage(getString(R.string.pay_result_callback_msg, text))
						.setPositiveButton("确定", null).show();
			}
			return false;
		}
	});

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_pay:
			// Disabled before the thread starts so a second tap cannot launch a second payment;
			// handleMessage enables it again.
			btn_pay.setEnabled(false);
			final String orderInfo = orderInfo();
			new Thread() {
				public void run() {
					// pay() blocks until the payment flow returns, which is why it runs off the
					// main thread and reports back through the handler.
					String result = new PayTask(FormPayActivity.this).pay(orderInfo, true);
					Message message = new Message();
					message.what = PAY_RESULT;
					message.obj = result;
					handler.sendMessage(message);
				}
			}.start();
			break;
		case R.id.back_img:
			this.finish();
			break;
		}
	}
}
