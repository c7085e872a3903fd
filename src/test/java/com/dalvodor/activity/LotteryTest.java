/*
 * Exercises LotteryActivity for a user who is already logged in. It covers spinning the wheel, the
 * prize credited to the wallet, the red-packet screen and its wallet link, the back-confirmation
 * dialog, and two failed draws. The wheel animates for seconds, so every outcome is awaited with
 * waitLong. Each result is checked on both sides: on screen, and on the server through the draw
 * kept per user id in server.events.draws, the user's balance and the wallet records.
 */
package com.dalvodor.activity;

import static com.dalvodor.activity.AppTestSupport.freshServer;
import static com.dalvodor.activity.AppTestSupport.loginAs;
import static com.dalvodor.activity.AppTestSupport.open;
import static com.dalvodor.activity.AppTestSupport.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dalvodor.data.HttpConnect;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.EventCalls;
import standin.StandInServer;

/** The new-user lottery: the wheel, the prize it draws into the wallet, the red packet. */
@RunWith(RobolectricTestRunner.class)
public class LotteryTest {

	/**
	 * Runs after every test through the shared helper, so one test's screens do not reach the
	 * next.
	 */
	@After
	public void closeScreens() {
		AppTestSupport.closeScreens();
	}

	private StandInServer server;
	private StandInServer.User user;
	private LotteryActivity lottery;

	/**
	 * The lottery is built only after loginAs returns, so its requests run under the logged-in
	 * session.
	 */
	@Before
	public void logIn() throws Exception {
		server = freshServer();
		user = server.addUser("13800000006", "小刚", "secret6");
		loginAs("13800000006", "secret6");
		lottery = Robolectric.buildActivity(LotteryActivity.class).setup().get();
	}

	/** Like AppTestSupport.waitFor, with room for the wheel's turns (about 10 s of them). */
	private static void waitLong(Callable<Boolean> condition) throws Exception {
		// Each pass idles the paused main looper so posted animation steps and UI updates run,
		// then sleeps 50 ms. The error is thrown only once the 40000 ms deadline passes without
		// the condition holding.
		long end = System.currentTimeMillis() + 40000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached in time");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	@Test
	public void drawsThePrizeAndSeesItInTheRedPacketWhoseWalletLinkOpensTheWallet() throws Exception {
		assertEquals("抽红包", ((TextView) lottery.findViewById(R.id.title_tv)).getText().toString());
		lottery.findViewById(R.id.iv_lotterty_pointer).performClick();
		waitLong(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return lottery.findViewById(R.id.ll_lottery_packet).getVisibility() == View.VISIBLE;
			}
		});
		// The server records the drawn amount in cents. The label is chosen from it: FIRST and
		// SECOND map to their own labels, and any other amount shows the third-prize label.
		int cents = server.events.draws.get(user.id);
		String prize = cents == EventCalls.FIRST ? "一等奖现金红包" : cents == EventCalls.SECOND ? "二等奖现金红包" : "三等奖现金红包";
		assertEquals(prize, ((TextView) lottery.findViewById(R.id.tv_lotterty_packet)).getText().toString());
		// A balance equal to the drawn amount shows the prize was credited exactly once, and the
		// first wallet record carries the PRIZE type.
		assertEquals(cents, user.balance);
		assertEquals(EventCalls.PRIZE, server.wallet.records.get(0).type);

		lottery.findViewById(R.id.btn_lotterty_open).performClick();
		Intent packetIntent = waitForStart(lottery);
		// Opening the packet also finishes the lottery screen, so back will not return to the
		// wheel.
		assertTrue(lottery.isFinishing());
		RedPacketActivity packet = open(packetIntent);
		assertTrue(packet.findViewById(R.id.back_img).isShown());
		assertEquals("小豆宠物的红包", ((TextView) packet.findViewById(R.id.tv_red_packet_name)).getText().toString());
		// The packet shows the cents as yuan with two decimals: 1234 cents gives "12.34" and 5
		// cents gives "0.05".
		assertEquals(String.format("%d.%02d", cents / 100, cents % 100),
				((TextView) packet.findViewById(R.id.tv_red_packet_money)).getText().toString());

		packet.findViewById(R.id.tv_wallet).performClick();
		Intent wallet = waitForStart(packet);
		assertEquals(UserWalletActivity.class.getName(), wallet.getComponent().getClassName());
		// The wallet link likewise finishes the packet screen as it opens the wallet.
		assertTrue(packet.isFinishing());
	}

	@Test
	public void backAsksBeforeTheDrawAndASecondDrawFailsWithoutPayingAgain() throws Exception {
		// Back before a draw asks for confirmation. The right button dismisses the dialog and
		// leaves the activity running.
		lottery.findViewById(R.id.back_img).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("退出将放弃抽取现金红包！", ((TextView) ask.findViewById(R.id.tv_dialog_con)).getText().toString());
		ask.findViewById(R.id.btn_dialog_right).performClick();
		assertFalse(lottery.isFinishing());

		// the user already drew once, in an earlier visit
		int first = Integer.parseInt(HttpConnect.doGet("http://www.redpacket.example/servlet/getRegisterMoneyAction.action"));
		// A direct request to the draw action has already drawn once for this user, so the wheel's
		// draw is the second one and the server refuses it.
		assertTrue(first > 0);
		lottery.findViewById(R.id.iv_lotterty_pointer).performClick();
		waitLong(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "网络不好，抽奖失败".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// A refused draw keeps the packet hidden, leaves the balance at the first draw, and adds
		// no wallet record.
		assertEquals(View.GONE, lottery.findViewById(R.id.ll_lottery_packet).getVisibility());
		assertEquals(first, user.balance);
		assertEquals(1, server.wallet.records.size());

		// After a failed draw, back finishes at once. The latest dialog is still the earlier one,
		// so no new confirmation was shown.
		lottery.findViewById(R.id.back_img).performClick();
		assertSame(ask, ShadowDialog.getLatestDialog());
		assertTrue(lottery.isFinishing());
	}

	@Test
	public void aDrawWithoutNetworkSaysItFailedAndTheUserMayLeave() throws Exception {
		// The value networkDown returns is handed back to networkUp in the finally block, so the
		// network is restored even when the wait times out.
		String port = ForumTestSupport.networkDown();
		try {
			lottery.findViewById(R.id.iv_lotterty_pointer).performClick();
			waitLong(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return "网络不好，抽奖失败".equals(ShadowToast.getTextOfLatestToast());
				}
			});
		} finally {
			ForumTestSupport.networkUp(port);
		}
		assertEquals(View.GONE, lottery.findViewById(R.id.ll_lottery_packet).getVisibility());
		// After the failure the disc's animation is cleared as well as the toast shown, and
		// nothing is credited.
		assertNull(lottery.findViewById(R.id.iv_lotterty_disc).getAnimation()); // the wheel stops
		assertEquals(0, user.balance);
		lottery.findViewById(R.id.back_img).performClick();
		assertTrue(lottery.isFinishing());
	}
}
