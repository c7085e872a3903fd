/*
 * Checks the rules and failure paths behind the feeder jobs under Robolectric. The cases are: no
 * Wi-Fi on the add screen, aborting the link process, feeding an offline feeder, a non-admin
 * viewing the user list, the limits of the feed amount, and the records chart with a large daily
 * total. Each test starts with a fresh StandInServer, one owner account and a simulated Wi-Fi
 * connection from FeederSteps.wifi. Feeders are put straight into the server's machine store, and
 * the screens reach them through login, the hosted HomeFragment list and its row taps. Several
 * tests also drive lifecycles through controllers and then wait with threadsEnd for the screens'
 * own threads to stop.
 */
package com.dalvodor.activity;

import static com.dalvodor.activity.AppTestSupport.freshServer;
import static com.dalvodor.activity.AppTestSupport.loginAs;
import static com.dalvodor.activity.AppTestSupport.open;
import static com.dalvodor.activity.AppTestSupport.waitFor;
import static com.dalvodor.activity.AppTestSupport.waitForStart;
import static com.dalvodor.activity.FeederSteps.click;
import static com.dalvodor.activity.FeederSteps.confirmDialog;
import static com.dalvodor.activity.FeederSteps.finished;
import static com.dalvodor.activity.FeederSteps.homeRows;
import static com.dalvodor.activity.FeederSteps.hostHome;
import static com.dalvodor.activity.FeederSteps.pickMenu;
import static com.dalvodor.activity.FeederSteps.rowsAre;
import static com.dalvodor.activity.FeederSteps.start;
import static com.dalvodor.activity.FeederSteps.threadsEnd;
import static com.dalvodor.activity.FeederSteps.tapHomeRow;
import static com.dalvodor.activity.FeederSteps.text;
import static com.dalvodor.activity.FeederSteps.textIs;
import static com.dalvodor.activity.FeederSteps.toastSays;
import static com.dalvodor.activity.FeederSteps.type;
import static com.dalvodor.activity.FeederSteps.wifi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.concurrent.Callable;

import standin.MachineCalls;
import standin.StandInServer;

/** The rules and error paths that the feeder jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class FeederRulesTest {

	@After
	public void closeScreens() {
		AppTestSupport.closeScreens();
	}

	private StandInServer server;
	private StandInServer.User owner;

	@Before
	public void storeTheOwnerAndConnectWifi() {
		server = freshServer();
		owner = server.addUser("13800000001", "小明", "secret1");
		// Wi-Fi is set before any screen exists, so screens that read it at start see a connected
		// network unless a test calls wifi(null, null) first.
		wifi("HomeNet", "a0:b1:c2:d3:e4:f5");
	}

	/**
	 * Waits until the home list holds exactly the one row given, then taps by the text before the
	 * first space; rowText must contain a space, e.g. "阳台喂食器 离线" taps the row named 阳台喂食器, or
	 * substring throws.
	 */
	private MachineInfoActivity openFeeder(final String rowText) throws Exception {
		loginAs("13800000001", "secret1");
		final ActivityController<Activity> host = hostHome();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return homeRows(host.get()).equals(Arrays.asList(rowText));
			}
		});
		tapHomeRow(host.get(), rowText.substring(0, rowText.indexOf(' ')));
		return open(waitForStart(host.get()));
	}

	@Test
	public void withoutWifiTheAddScreenOffersThePickerAndTheLinkStopsAtItsFirstStep() throws Exception {
		// Disconnecting happens before login and before the add screen starts, so the add screen
		// sees no network from its first read.
		wifi(null, null);
		loginAs("13800000001", "secret1");
		ActivityController<Activity> host = hostHome();
		click(host.get(), R.id.right_img);
		// start keeps the add screen's controller for the lifecycle calls at the end of the test.
		ActivityController<MachineAddActivity> c = start(waitForStart(host.get()));
		MachineAddActivity add = c.get();
		textIs(add, R.id.tv_ap_wifi_name, "未连接");
		assertEquals("请开启并链接WIFI", text(add, R.id.tv_err_info));
		assertEquals("去开启WIFI", text(add, R.id.btn_connect_confirm));
		// Without Wi-Fi the confirm button launches the system Wi-Fi picker action instead of
		// starting the link.
		click(add, R.id.btn_connect_confirm);
		assertEquals("android.net.wifi.PICK_WIFI_NETWORK", waitForStart(add).getAction());

		// The link screen is started by hand with an ssid and password; it stops at its Wi-Fi
		// step, shows btn_confirm and binds nothing on the server.
		Intent link = new Intent(add, MachineAddProcessActivity.class);
		link.putExtra("ssid", "HomeNet");
		link.putExtra("psw", "wifi-pass");
		MachineAddProcessActivity process = open(link);
		textIs(process, R.id.tv_mach_wifi, "请开启并连接WIFI");
		assertEquals(View.VISIBLE, process.findViewById(R.id.btn_confirm).getVisibility());
		assertTrue(server.machines.machines.isEmpty());
		// the add screen's Wi-Fi polls stop when it pauses, the list's when its view goes
		c.pause().resume().pause();
		host.pause().stop().destroy();
		// Polls until no nested Thread subclass of either class is still alive.
		threadsEnd(MachineAddActivity.class);
		threadsEnd(com.dalvodor.fragment.HomeFragment.class);
	}

	@Test
	public void abortingTheLinkAsksFirstAndReturnsWithNoFeederBound() throws Exception {
		loginAs("13800000001", "secret1");
		// The link screen is opened straight from the application context, with no add screen in
		// front of it.
		Intent link = new Intent(AppTestSupport.app(), MachineAddProcessActivity.class);
		link.putExtra("ssid", "HomeNet");
		link.putExtra("psw", "wifi-pass");
		MachineAddProcessActivity process = open(link);
		textIs(process, R.id.tv_mach_smartlink, "正在向设备发送WIFI信息");
		// Back during the link first asks in a dialog; confirming with its left button finishes
		// the screen with result code 2, where a completed link in FeederTest returns 1.
		click(process, R.id.back_img);
		assertEquals("正在建立连接,确定要中断吗?",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_con)).getText().toString());
		confirmDialog();
		finished(process);
		assertEquals(2, shadowOf(process).getResultCode());
		// The pause gives any report still in flight time to reach the server before the store is
		// checked.
		Thread.sleep(2500); // no feeder reports after the abort
		assertTrue(server.machines.machines.isEmpty());
	}

	@Test
	public void anOfflineFeederCannotBeFed() throws Exception {
		// Setting held to false makes the feeder offline: the home row and the page title both
		// show the offline state, and the feed button only toasts without opening the amount
		// input.
		server.machines.addMachine(owner, StandInServer.escape("阳台喂食器"), 500).held = false;
		MachineInfoActivity info = openFeeder("阳台喂食器 离线");
		assertEquals("阳台喂食器 (离线)", text(info, R.id.tv_mach_name));
		click(info, R.id.btn_feed);
		toastSays("设备离线，不能投料");
		assertEquals(View.GONE, info.findViewById(R.id.ll_feed_input).getVisibility());
	}

	@Test
	public void aNormalUserSeesTheUsersButCannotAddOrRemoveThem() throws Exception {
		// The feeder belongs to the other account, and the owner is linked with 1 through addLink,
		// so the logged-in owner is a normal user here.
		StandInServer.User other = server.addUser("13800000002", "小红", "secret2");
		MachineCalls.Machine m = server.machines.addMachine(other, StandInServer.escape("阳台喂食器"), 500);
		server.machines.addLink(m, owner, 1);
		server.machines.addFeeding(m, 30, new java.util.Date());
		MachineInfoActivity info = openFeeder("阳台喂食器 在线");
		textIs(info, R.id.tv_less_con, "剩余500克"); // the page has read the user's authority
		click(info, R.id.right_img);
		// Menu item 2 opens the user list; its intent carries super = 1 for this user, and the
		// list shows both accounts with no remove marks and no add button.
		pickMenu(2);
		Intent usersIntent = waitForStart(info);
		assertEquals(1, usersIntent.getIntExtra("super", 0));
		ActivityController<MachineManageUserActivity> c = start(usersIntent);
		MachineManageUserActivity users = c.get();
		rowsAre(users, "小红 管理员", "小明 普通用户");
		assertEquals(View.GONE, users.findViewById(R.id.right_img).getVisibility());
		c.pause().stop().destroy(); // as on a rotation, without finish()
		// The list's threads must still end when the activity is destroyed without ever being
		// finished.
		threadsEnd(MachineManageUserActivity.class);
	}

	@Test
	public void theFeedingBarKeepsTheGramsWithin0To200() throws Exception {
		server.machines.addMachine(owner, StandInServer.escape("阳台喂食器"), 500);
		MachineInfoActivity info = openFeeder("阳台喂食器 在线");
		click(info, R.id.btn_feed);
		// 250 is over the cap: submit toasts the maximum, rewrites the field to 200 and asks to
		// confirm 200 grams.
		type(info, R.id.et_food, "250");
		click(info, R.id.btn_feed_submit);
		assertEquals("最大投料量为200克", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals("200", text(info, R.id.et_food));
		assertEquals("你即将向 阳台喂食器 投料200克，\n确定投料吗？",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_con)).getText().toString());
		// btn_dialog_right dismisses the dialog without feeding; confirmDialog uses the left
		// button.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_right).performClick();
		// Plus at 200 leaves the amount at 200.
		click(info, R.id.ib_food_add);
		assertEquals("200", text(info, R.id.et_food));
		type(info, R.id.et_food, "99");
		click(info, R.id.btn_feed_submit);
		assertEquals("你即将向 阳台喂食器 投料99克，\n确定投料吗？",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_con)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_right).performClick();
		// Minus from 99 gives 98.
		click(info, R.id.ib_food_dec);
		assertEquals("98", text(info, R.id.et_food));
		click(info, R.id.btn_feed_cancel);
		// The pause lets any feed request reach the server before the check; every dialog was
		// dismissed and the input cancelled, so no feeding may be stored.
		Thread.sleep(500);
		assertTrue(server.machines.machines.values().iterator().next().feedings.isEmpty());
	}

	@Test
	public void aDayOfMoreThan999GramsStillDrawsInTheChart() throws Exception {
		// 5000 grams of food so six 200-gram feedings fit; all six fall on the first of the
		// current month at hours 8 to 13, making one day of 1200 grams.
		MachineCalls.Machine m = server.machines.addMachine(owner, StandInServer.escape("阳台喂食器"), 5000);
		Calendar c = Calendar.getInstance();
		for (int i = 0; i < 6; i++) {
			server.machines.addFeeding(m, 200,
					new GregorianCalendar(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1, 8 + i, 0).getTime());
		}
		MachineInfoActivity info = openFeeder("阳台喂食器 在线");
		click(info, R.id.btn_feed_his);
		MachineFeedRecActivity rec = open(waitForStart(info));
		textIs(rec, R.id.tv_rec_sum, "1200 克");
		View chart = ((ViewGroup) rec.findViewById(R.id.ll_rec_chart)).getChildAt(0);
		// A manual layout on a 2000 by 400 bitmap makes the chart draw at a real size; nothing is
		// asserted after draw, so the test only needs drawing not to throw.
		Bitmap b = Bitmap.createBitmap(2000, 400, Bitmap.Config.ARGB_8888);
		chart.layout(0, 0, 2000, 400);
		chart.draw(new Canvas(b));
	}
}
