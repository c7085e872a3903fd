/*
 * Lets a user request a withdrawal from a wallet balance that arrives as the string intent extra
 * "money". A submit click validates the account, name, password and amount against that balance,
 * then shows a confirmation dialog whose confirm starts a background GET; its integer reply goes
 * to a main-thread handler. The submitting flag is shared by the click handler, the confirm
 * callback and the handler: it is set before the request and cleared only when a reply arrives, so
 * clicks in between just toast. A reply of 0 shows the success dialog, -6 a password toast, and
 * anything else a failure dialog.
 */
package com.dalvodor.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvodor.data.HttpConnect;
import com.dalvodor.utils.MD5;
import com.dalvodor.utils.UnicodeUtil;
import com.dalvodor.view.DialogAlert;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.DecimalFormat;

public class UserWalletCashActivity extends Activity implements View.OnClickListener{

	private Context context;
	private TextView tvCash;
	private EditText etAccount, etMoney, etPsw, etName;
	private Button btnCash;

	private DialogAlert dialogConfirm, dialogSucc;
	private Toast toastInputErr, toastMoneyErr, toastSubmitting, toastSubmitPswErr;
	private Toast toastMoneyLess, toastMoneyLess20;
	/**
	 * money is the available balance parsed in onCreate; cashMoney is the requested amount,
	 * rounded to cents in onClick and read later by the worker thread.
	 */
	private double money = 0, cashMoney = 0;
	/**
	 * Captured on a valid click and read by submitCash; pswMd5 holds the MD5.MD5ForLowerCase
	 * digest of the password, never the typed text.
	 */
	private String account = "", pswMd5 = "", name = "";
	private boolean submitting = false;
	private static final String CASH_MONEY_URL = "http://www.app-server.example/appServlet/userWithdrawalAction.action";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_wallet_cash);

		context = getApplicationContext();
		tvCash = (TextView) findViewById(R.id.tv_wallet_can_cash);
		etAccount = (EditText) findViewById(R.id.et_wallet_cash_account);
		etMoney = (EditText) findViewById(R.id.et_wallet_cash_money);
		etPsw = (EditText) findViewById(R.id.et_wallet_cash_psw);
		etName = (EditText) findViewById(R.id.et_wallet_cash_name);

		btnCash = (Button) findViewById(R.id.btn_wallet_cash_submit);
		btnCash.setOnClickListener(this);
		
		initTitleBar();

		toastInputErr = Toast.makeText(context, "请填写完整信息", Toast.LENGTH_SHORT);
		toastMoneyErr = Toast.makeText(context, "提现金额输入有误", Toast.LENGTH_SHORT);
		toastMoneyLess = Toast.makeText(context, "提现金额不足", Toast.LENGTH_SHORT);
		toastSubmitPswErr = Toast.makeText(context, "登录密码错误", Toast.LENGTH_LONG);
		toastSubmitting = Toast.makeText(context, "提现申请中", Toast.LENGTH_SHORT);
		toastMoneyLess20 = Toast.makeText(context, "提现金额不低于20元", Toast.LENGTH_SHORT);

		// 提现确认提示框
		dialogConfirm = new DialogAlert(this, true);
		// cashMoney and account still hold their initial values here; onClick rewrites this text
		// with the real values before every show.
		dialogConfirm.setContent("提现申请", "您将申请提现 " + cashMoney + "元 到支付宝账户: " + account, "确定", "取消");
		dialogConfirm.setDialogCallback(new DialogAlert.Dialogconfirm() {

			@Override
			public void dialogdo() {
				// Set before the request so that clicks while it is in flight only show
				// toastSubmitting.
				submitting = true;
				submitCash();
				dialogConfirm.dismiss();
			}
		}, new DialogAlert.Dialogcancel() {

			@Override
			public void dialogCancel() {
				dialogConfirm.dismiss();
			}
		});
		// 提现完成提示框
		dialogSucc = new DialogAlert(this, true);
		// Confirming this dialog closes the activity; the handler reuses it for failures with the
		// button labels swapped.
		dialogSucc.setContent("提现申请结果", "您的提现请求提交成功，我们将会在7个工作日内处理完成，请留意处理结果。", "确定", "");
		dialogSucc.setDialogCallback(new DialogAlert.Dialogconfirm() {

			@Override
			public void dialogdo() {
				finish();
			}
		}, new DialogAlert.Dialogcancel() {

			@Override
			public void dialogCancel() {

			}
		});

		try {
			// A missing or non-numeric extra is caught, leaving money at 0, so every positive
			// amount then fails the balance check; "123.456" displays as "123.46".
			money = Double.parseDouble(getIntent().getStringExtra("money"));
			DecimalFormat df = new DecimalFormat("0.00");
			String mStr = df.format(money);
			tvCash.setText(mStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initTitleBar(){
		((TextView)findViewById(R.id.title_tv)).setText("提现");
		ImageView titleBtnBack = (ImageView) findViewById(R.id.back_img);
		titleBtnBack.setVisibility(View.VISIBLE);
		titleBtnBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.back_img){
			finish();
		}else if (view == btnCash) {
			if (submitting) {
				toastSubmitting.show();
			} else {
				try {
					account = etAccount.getText().toString();
					name = etName.getText().toString();
					// An empty or non-numeric amount throws here and ends in the catch, which
					// shows toastInputErr.
					cashMoney = Double.parseDouble(etMoney.getText().toString());
					String psw = etPsw.getText().toString();
					BigDecimal bg = new BigDecimal(cashMoney);
					// Rounds half up to two decimals, e.g. 25.6789 becomes 25.68, so later checks
					// and the confirm text use cents.
					cashMoney = bg.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

					// Checks run in order: missing fields, non-positive amount, amount over
					// balance, then the 20 minimum; with a balance of 50, 30 passes, 60 fails the
					// balance check and 15 fails the minimum.
					if (account.length() == 0 || psw.length() == 0 || etMoney.getText().toString().length() == 0 || etName.length() == 0) {
						toastInputErr.show();
					} else if (cashMoney <= 0) {
						toastMoneyErr.show();
					} else if (money < cashMoney) {
						toastMoneyLess.show();
					} else if (cashMoney < 20) {
						toastMoneyLess20.show();
					} else {
						pswMd5 = MD5.MD5ForLowerCase(psw);
						dialogConfirm.setContent("提现申请", "您将申请提现 " + cashMoney + "元 到支付宝账户: " + account, "确定", "取消");
						dialogConfirm.show();
					}
				} catch (Exception e) {
					toastInputErr.show();
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Runs on the thread that created the activity, so it may touch views and submitting; any
	 * reply clears submitting, allowing a new attempt.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			submitting = false;
			Log.e("--", "w=" + msg.what);
			if (msg.what == 0) {
				dialogSucc.setContent("提现申请结果", "您的提现请求提交成功，我们将会在7个工作日内处理完成，请留意处理结果。", "确定", "");
				dialogSucc.show();
			} else if (msg.what == -6) {
				toastSubmitPswErr.show();
			} else {
				Log.e("--", "----->" + msg.what);
				dialogSucc.setContent("提现申请结果", "您的提现请求提交失败", "", "确定");
				dialogSucc.show();
			}
			return false;
		}
	});

	private void submitCash() {
		submitting = true;
		new Thread() {

			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				// Stays -99 if the request throws or the reply is not an integer, which leads to
				// the failure dialog.
				int w = -99;
				try {
					// 金额换算为分，四舍五入避免浮点误差少算一分
					int cashCents = (int) Math.round(cashMoney * 100);
					// The account is URL-encoded as UTF-8, the name goes through
					// UnicodeUtil.stringToUnicode, and the whole response body must parse as an
					// int.
					String str = HttpConnect.doGet(CASH_MONEY_URL + "?money=" + cashCents + "&buyerEmail=" + URLEncoder.encode(account, "UTF-8") + "&username"
							+ "=" + UnicodeUtil.stringToUnicode(name) + "&password=" + pswMd5);
					w = Integer.parseInt(str);
				} catch (Exception e) {
					e.printStackTrace();
				}
				msg.what = w;
				// Sent on every path, so submitting is always reset once the thread ends.
				handler.sendMessage(msg);
			}
		}.start();
	}
}
