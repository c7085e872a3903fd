/*
 * Covers the wallet screens against the StandInServer: the balance, the history list that loads
 * five records a page through its footer, and the withdrawal form with its confirm and result
 * dialogs. Amounts on the server are whole cents, so a balance of 12345 shows as 123.45. The
 * helpers poll with waitFor because balance, history and withdrawal replies arrive asynchronously,
 * and rows() and row() step around the list's header so indexes count records only.
 */
package com.dalvodor.activity;

import static com.dalvodor.activity.AppTestSupport.freshServer;
import static com.dalvodor.activity.AppTestSupport.loginAs;
import static com.dalvodor.activity.AppTestSupport.open;
import static com.dalvodor.activity.AppTestSupport.waitFor;
import static com.dalvodor.activity.AppTestSupport.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.StandInServer;

/** The wallet: its balance, its history page by page, and a withdrawal. */
@RunWith(RobolectricTestRunner.class)
public class UserWalletActivityTest {

	@After
	public void closeScreens() {
		AppTestSupport.closeScreens();
	}

	private StandInServer server;
	private StandInServer.User user;

	@Before
	public void start() {
		// Each test starts from a fresh server with one user who holds no money.
		server = freshServer();
		user = server.addUser("13800000009", "小红", "secret9");
		server.addChatType("猫咪");
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(android.app.Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static void waitText(final android.app.Activity a, final int id, final String s) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return s.equals(text(a, id));
			}
		});
	}

	private static void toastSays(final String s) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return s.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	private static int rows(ListView list) {
		// The list is wrapped with header and footer views, so the count comes from the wrapped
		// adapter to count records only.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	private static void waitRows(final ListView list, final int n) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows(list) == n;
			}
		});
	}

	/** Title and amount of the record at i (header row first). */
	private static String row(ListView list, int i) {
		// Shifts the index past the header rows and joins title and amount with one space.
		View v = SearchGoodsActivityTest.row(list, i + list.getHeaderViewsCount());
		return ((TextView) v.findViewById(R.id.tv_wallet_history_title)).getText() + " "
				+ ((TextView) v.findViewById(R.id.tv_wallet_history_money)).getText();
	}

	/** The latest dialog's button, clicked. */
	private static void press(int buttonId) {
		// Fails if the latest dialog is already closed, so each press needs a dialog that has just
		// been shown.
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(true, d.isShowing());
		d.findViewById(buttonId).performClick();
	}

	private static void submitCash(UserWalletCashActivity cash, String money, String psw) {
		// Account and name are fixed; only the amount and password vary between calls.
		type(cash, R.id.et_wallet_cash_account, "xiaohong@pay.example");
		type(cash, R.id.et_wallet_cash_name, "王小红");
		type(cash, R.id.et_wallet_cash_money, money);
		type(cash, R.id.et_wallet_cash_psw, psw);
		cash.findViewById(R.id.btn_wallet_cash_submit).performClick();
	}

	@Test
	public void theBalanceHistoryPagesAndAWithdrawalThatAWrongPasswordStops() throws Exception {
		// Credits of 100 to 500 cents plus 10845 make 1500 + 10845 = 12345, shown as 123.45.
		for (int i = 1; i <= 5; i++) {
			server.wallet.credit(user, 100 * i, "红包" + i);
		}
		server.wallet.credit(user, 10845, "抽奖");
		loginAs("13800000009", "secret9");
		ActivityController<UserWalletActivity> c = Robolectric.buildActivity(UserWalletActivity.class).setup();
		UserWalletActivity wallet = c.get();
		waitText(wallet, R.id.tv_wallet_money, "123.45");

		wallet.findViewById(R.id.ll_wallet_money).performClick();
		UserWalletHistoryActivity history = open(shadowOf(wallet).getNextStartedActivity());
		ListView list = (ListView) history.findViewById(R.id.listview);
		// The first page holds five records, newest first: the last credit, then 红包5 down to 红包2;
		// clicking the footer loads the sixth and hides the footer since nothing remains.
		waitRows(list, 5);
		assertEquals("抽奖 +108.45", row(list, 0));
		assertEquals("红包2 +2.00", row(list, 4));
		history.findViewById(R.id.xlistview_footer_content).performClick();
		waitRows(list, 6);
		assertEquals("红包1 +1.00", row(list, 5));
		assertEquals(View.GONE, history.findViewById(R.id.xlistview_footer_content).getVisibility());

		wallet.findViewById(R.id.btn_wallet_cash).performClick();
		Intent next = shadowOf(wallet).getNextStartedActivity();
		// The balance is passed to the form as a string extra.
		assertEquals("123.45", next.getStringExtra("money"));
		UserWalletCashActivity cash = open(next);
		assertEquals("123.45", text(cash, R.id.tv_wallet_can_cash));
		// The left dialog button confirms; a wrong password gives a toast and leaves the balance
		// at 12345 cents.
		submitCash(cash, "30", "wrong");
		press(R.id.btn_dialog_left);
		toastSays("登录密码错误");
		assertEquals(12345, user.balance);

		// With the right password a success dialog appears, and its left button closes the form.
		submitCash(cash, "30", "secret9");
		press(R.id.btn_dialog_left);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowDialog.getLatestDialog().isShowing()
						&& ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_con)).getText()
								.toString().startsWith("您的提现请求提交成功");
			}
		});
		press(R.id.btn_dialog_left);
		assertEquals(true, cash.isFinishing());

		// Pausing and resuming the wallet reloads the balance: 123.45 − 30.00 = 93.45.
		c.pause().resume();
		waitText(wallet, R.id.tv_wallet_money, "93.45");
		wallet.findViewById(R.id.ll_wallet_money).performClick();
		history = open(shadowOf(wallet).getNextStartedActivity());
		list = (ListView) history.findViewById(R.id.listview);
		waitRows(list, 5);
		// The withdrawal heads the history as a negative record, and its detail line joins method,
		// account and name.
		assertEquals("提现 -30.00", row(list, 0));
		View first = SearchGoodsActivityTest.row(list, list.getHeaderViewsCount());
		assertEquals("支付宝 xiaohong@pay.example 王小红",
				((TextView) first.findViewById(R.id.tv_wallet_history_detail)).getText().toString());
	}

	@Test
	public void anEmptyWalletCannotWithdrawAndWithoutALoginTheBalanceIsAnError() throws Exception {
		loginAs("13800000009", "secret9");
		UserWalletActivity wallet = Robolectric.buildActivity(UserWalletActivity.class).setup().get();
		waitText(wallet, R.id.tv_wallet_money, "0.00");
		// With 0.00 the button only toasts and starts nothing.
		wallet.findViewById(R.id.btn_wallet_cash).performClick();
		assertEquals("钱包余额不足", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(wallet).getNextStartedActivity());

		// After the server is replaced with a fresh one, a new wallet screen's balance request
		// ends in the error toast.
		freshServer();
		Robolectric.buildActivity(UserWalletActivity.class).setup();
		toastSays("出错!");
	}

	@Test
	public void theFormChecksItsFieldsAndARefusedWithdrawalCanBeRetried() throws Exception {
		server.wallet.credit(user, 5000, "抽奖");
		loginAs("13800000009", "secret9");
		UserWalletActivity wallet = Robolectric.buildActivity(UserWalletActivity.class).setup().get();
		waitText(wallet, R.id.tv_wallet_money, "50.00");
		wallet.findViewById(R.id.btn_wallet_cash).performClick();
		UserWalletCashActivity cash = open(shadowOf(wallet).getNextStartedActivity());

		// The form rejects an empty field, zero, more than the 50.00 shown, and less than 20, each
		// with its own toast at once.
		submitCash(cash, "", "secret9");
		assertEquals("请填写完整信息", ShadowToast.getTextOfLatestToast());
		submitCash(cash, "0", "secret9");
		assertEquals("提现金额输入有误", ShadowToast.getTextOfLatestToast());
		submitCash(cash, "50.01", "secret9");
		assertEquals("提现金额不足", ShadowToast.getTextOfLatestToast());
		submitCash(cash, "19.99", "secret9");
		assertEquals("提现金额不低于20元", ShadowToast.getTextOfLatestToast());

		// The server's balance drops to 25.00 while the form still holds 50.00, so 30 passes the
		// form's checks but the server refuses it; the right button dismisses the failure and the
		// balance stays 2500.
		server.wallet.credit(user, -2500, "消费");
		submitCash(cash, "30", "secret9");
		press(R.id.btn_dialog_left);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowDialog.getLatestDialog().isShowing() && "您的提现请求提交失败".equals(
						((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_con)).getText().toString());
			}
		});
		press(R.id.btn_dialog_right);
		assertEquals(2500, user.balance);

		// 25 fits the new balance and succeeds, leaving 0 cents.
		submitCash(cash, "25", "secret9");
		press(R.id.btn_dialog_left);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowDialog.getLatestDialog().isShowing()
						&& ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_con)).getText()
								.toString().startsWith("您的提现请求提交成功");
			}
		});
		press(R.id.btn_dialog_left);
		assertEquals(true, cash.isFinishing());
		assertEquals(0, user.balance);
	}
}
