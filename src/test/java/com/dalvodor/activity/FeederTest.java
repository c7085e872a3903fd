/*
 * Runs the feeder jobs end to end under Robolectric against a StandInServer. The jobs are: feeding
 * from a feeder's page, a month of feeding records with the chart and the month before, adding and
 * removing a user and then unbinding, renaming and the easy mode switch, and adding a new feeder
 * over Wi-Fi. Setup stores the owner and a connected Wi-Fi. Each test then logs in, hosts
 * HomeFragment and reaches MachineInfoActivity by tapping a row, keeping controllers where a
 * screen must be paused and resumed to reload. Results of child screens are passed back by hand
 * with receiveResult, and state is checked both on screen and in the server's machine records.
 */
package com.dalvodor.activity;

import static com.dalvodor.activity.AppTestSupport.freshServer;
import static com.dalvodor.activity.AppTestSupport.loginAs;
import static com.dalvodor.activity.AppTestSupport.open;
import static com.dalvodor.activity.AppTestSupport.waitFor;
import static com.dalvodor.activity.AppTestSupport.waitForStart;
import static com.dalvodor.activity.FeederSteps.click;
import static com.dalvodor.activity.FeederSteps.confirmDialog;
import static com.dalvodor.activity.FeederSteps.pickMenu;
import static com.dalvodor.activity.FeederSteps.removeUser;
import static com.dalvodor.activity.FeederSteps.rowsAre;
import static com.dalvodor.activity.FeederSteps.start;
import static com.dalvodor.activity.FeederSteps.tapHomeRow;
import static com.dalvodor.activity.FeederSteps.finished;
import static com.dalvodor.activity.FeederSteps.homeRows;
import static com.dalvodor.activity.FeederSteps.hostHome;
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
import android.view.View;
import android.view.ViewGroup;

import com.dalvodor.view.DrawChartView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import java.util.Arrays;
import java.util.concurrent.Callable;

import standin.MachineCalls;
import standin.StandInServer;

/** The smart feeders' jobs, each from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class FeederTest {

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
		wifi("HomeNet", "a0:b1:c2:d3:e4:f5");
	}

	/** Logs the owner in, hosts the list and opens the feeder's page from its row. */
	private ActivityController<MachineInfoActivity> openFeeder(final String name) throws Exception {
		loginAs("13800000001", "secret1");
		final ActivityController<Activity> host = hostHome();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits only for a non-empty list; tapHomeRow then finds the named row, and start
				// keeps the page's controller.
				return homeRows(host.get()).size() > 0;
			}
		});
		tapHomeRow(host.get(), name);
		return start(waitForStart(host.get()));
	}

	private MachineCalls.Machine feeder(String name, int food) {
		// Names are stored through StandInServer.escape, the same form the rename test compares
		// the stored name against.
		return server.machines.addMachine(owner, StandInServer.escape(name), food);
	}

	@Test
	public void itsPageShowsStateFoodAndLastFeedingAndFeeds20Grams() throws Exception {
		MachineCalls.Machine m = feeder("阳台喂食器", 500);
		// addFeeding leaves food at 500, so it is set to 470 by hand to match the one 30-gram
		// feeding a second earlier.
		Date earlier = new Date(System.currentTimeMillis() - 1000);
		server.machines.addFeeding(m, 30, earlier);
		m.food = 470;
		MachineInfoActivity info = openFeeder("阳台喂食器").get();
		textIs(info, R.id.tv_less_con, "剩余470克");
		assertEquals("阳台喂食器 (在线)", text(info, R.id.tv_mach_name));
		assertEquals("30克", text(info, R.id.tv_last_feed));
		// The last-feeding time shows the same instant as month-day and hour:minute:second.
		assertEquals(new SimpleDateFormat("MM-dd HH:mm:ss").format(earlier), text(info, R.id.tv_last_feed_time));
		textIs(info, R.id.tv_today_feed, "30克");

		click(info, R.id.btn_feed);
		type(info, R.id.et_food, "20");
		click(info, R.id.btn_feed_submit);
		// Feeding 20 through the input gives a last feeding of 20, today's total 30 + 20 = 50 and
		// a remainder of 470 − 20 = 450, both on screen and in the store.
		confirmDialog();
		toastSays("投料成功");
		assertEquals("20克", text(info, R.id.tv_last_feed));
		assertEquals("50克", text(info, R.id.tv_today_feed));
		assertEquals("剩余450克", text(info, R.id.tv_less_con));
		assertEquals(450, m.food);

		m.food = 150; // the feeder runs low
		click(info, R.id.btn_feed);
		// btn_feed_3 is a preset amount; with 150 left the server refuses, the toast carries the
		// code -4, the last feeding stays 20 and only two feedings are stored.
		click(info, R.id.btn_feed_3);
		confirmDialog();
		toastSays("投料失败: -4");
		assertEquals("20克", text(info, R.id.tv_last_feed));
		assertEquals(2, m.feedings.size());
	}

	@Test
	public void feedingRecordsOfAMonthWithTheChartThenTheMonthBefore() throws Exception {
		MachineCalls.Machine m = feeder("阳台喂食器", 500);
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR), month = c.get(Calendar.MONTH);
		int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Three feedings this month, on days 1 and 3, total 50 + 30 + 40 = 120 grams; the month
		// before gets one of 100 grams on day 10.
		server.machines.addFeeding(m, 50, new GregorianCalendar(year, month, 1, 8, 0).getTime());
		server.machines.addFeeding(m, 30, new GregorianCalendar(year, month, 1, 18, 0).getTime());
		server.machines.addFeeding(m, 40, new GregorianCalendar(year, month, 3, 8, 0).getTime());
		// before starts on day 1, so stepping back a month never clamps a day such as the 31st.
		Calendar before = new GregorianCalendar(year, month, 1);
		before.add(Calendar.MONTH, -1);
		server.machines.addFeeding(m, 100, new GregorianCalendar(before.get(Calendar.YEAR),
				before.get(Calendar.MONTH), 10, 9, 30).getTime());
		int daysBefore = before.getActualMaximum(Calendar.DAY_OF_MONTH);

		MachineInfoActivity info = openFeeder("阳台喂食器").get();
		click(info, R.id.btn_feed_his);
		MachineFeedRecActivity rec = open(waitForStart(info));
		textIs(rec, R.id.tv_rec_times, "3 次");
		assertEquals(String.format("%d年%02d月", year, month + 1), text(rec, R.id.tv_rec_date));
		assertEquals("120 克", text(rec, R.id.tv_rec_sum));
		// The daily average keeps one decimal by truncation: 120 × 10 / days cut to an int, then
		// divided by 10; for a 30-day month that is 40 / 10 = 4.0.
		assertEquals(((int) (1200.0 / days)) / 10.0 + " 克/日", text(rec, R.id.tv_rec_day));
		ViewGroup chart = (ViewGroup) rec.findViewById(R.id.ll_rec_chart);
		assertEquals(1, chart.getChildCount());
		assertTrue(chart.getChildAt(0) instanceof DrawChartView);

		click(rec, R.id.iv_month_left);
		click(rec, R.id.iv_month_left); // tapped again while that month loads: ignored
		// The month before shows its single feeding of 100 grams, and its average uses that
		// month's own day count.
		textIs(rec, R.id.tv_rec_times, "1 次");
		assertEquals(String.format("%d年%02d月", before.get(Calendar.YEAR), before.get(Calendar.MONTH) + 1),
				text(rec, R.id.tv_rec_date));
		assertEquals("100 克", text(rec, R.id.tv_rec_sum));
		assertEquals(((int) (1000.0 / daysBefore)) / 10.0 + " 克/日", text(rec, R.id.tv_rec_day));
	}

	@Test
	public void addAUserByPhoneSeeRolesRemoveItThenUnbindTheFeeder() throws Exception {
		server.addUser("13800000002", "小红", "secret2");
		feeder("阳台喂食器", 500);
		ActivityController<MachineInfoActivity> info = openFeeder("阳台喂食器");
		click(info.get(), R.id.right_img);
		pickMenu(2);
		ActivityController<MachineManageUserActivity> users = start(waitForStart(info.get()));
		rowsAre(users.get(), "小明 管理员");
		assertEquals("阳台喂食器", text(users.get(), R.id.tv_mach_name));

		click(users.get(), R.id.right_img);
		MachineManageAddActivity add = open(waitForStart(users.get()));
		// The first number matches no account and gives the failure toast; the second is the
		// account stored at the start, and that add succeeds and closes the add screen.
		type(add, R.id.et_machine_add_user, "13900000009");
		click(add, R.id.btn_machine_add_submit);
		confirmDialog();
		toastSays("添加失败");
		type(add, R.id.et_machine_add_user, "13800000002");
		click(add, R.id.btn_machine_add_submit);
		confirmDialog();
		toastSays("添加成功");
		finished(add);

		// Pausing and resuming the user list reloads it, and the new account shows as a normal
		// user with a remove mark.
		users.pause().resume();
		rowsAre(users.get(), "小明 管理员", "小红 普通用户 -");
		removeUser(users.get(), "小红");
		confirmDialog();
		toastSays("解绑成功");
		rowsAre(users.get(), "小明 管理员");
		// finish only closes the user list; the feeder page behind it is the one driven next.
		users.get().finish();

		click(info.get(), R.id.right_img);
		// Menu item 3 unbinds; after confirming, the page finishes, toasts success and the server
		// holds no machine.
		pickMenu(3);
		confirmDialog();
		finished(info.get());
		assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
		assertTrue(server.machines.machines.isEmpty());
	}

	@Test
	public void renameTheFeederAndTurnEasyModeOnAndOff() throws Exception {
		MachineCalls.Machine m = feeder("阳台喂食器", 500);
		ActivityController<MachineInfoActivity> info = openFeeder("阳台喂食器");
		click(info.get(), R.id.right_img);
		pickMenu(1);
		Intent renameIntent = waitForStart(info.get());
		// Menu item 1 opens rename with the current name already filled in.
		MachineRenameActivity rename = open(renameIntent);
		assertEquals("阳台喂食器", text(rename, R.id.et_machine_rename));
		type(rename, R.id.et_machine_rename, "卧室喂食器");
		click(rename, R.id.btn_machine_rename_submit);
		finished(rename);
		assertEquals(StandInServer.escape("卧室喂食器"), m.name);
		// The rename result is delivered to the feeder page by hand, and the page updates its
		// title from it.
		shadowOf(info.get()).receiveResult(renameIntent, shadowOf(rename).getResultCode(),
				shadowOf(rename).getResultIntent());
		assertEquals("卧室喂食器", text(info.get(), R.id.tv_mach_name));

		assertEquals(View.VISIBLE, info.get().findViewById(R.id.ll_mach_mode_off).getVisibility());
		// The first pass turns easy mode on and the second turns it off; each pass opens the
		// setting through menu item 0, toggles it and leaves with back, and the page shows the new
		// mode after resuming.
		for (boolean on : new boolean[] { true, false }) {
			click(info.get(), R.id.right_img);
			pickMenu(0);
			SettingEasyActivity easy = open(waitForStart(info.get()));
			click(easy, R.id.ll_setting_easy);
			click(easy, R.id.back_img);
			info.pause().resume();
			assertEquals(on ? View.VISIBLE : View.GONE, info.get().findViewById(R.id.ll_mach_mode_on).getVisibility());
			assertEquals(on ? View.GONE : View.VISIBLE, info.get().findViewById(R.id.ll_mach_mode_off).getVisibility());
		}
	}

	@Test
	public void addAFeederOverWifiThenItShowsInTheList() throws Exception {
		loginAs("13800000001", "secret1");
		// No feeder is stored in this test; the only one comes from the link process below.
		final ActivityController<Activity> host = hostHome();
		click(host.get(), R.id.right_img);
		MachineAddActivity add = open(waitForStart(host.get()));
		// The add screen shows the SSID set up in setup.
		textIs(add, R.id.tv_ap_wifi_name, "HomeNet");
		type(add, R.id.et_ap_wifi_psw, "wifi-pass");
		click(add, R.id.btn_connect_confirm);

		// The SSID and the typed password are forwarded to MachineAddProcessActivity as ssid and
		// psw.
		Intent processIntent = waitForStart(add);
		assertEquals("HomeNet", processIntent.getStringExtra("ssid"));
		assertEquals("wifi-pass", processIntent.getStringExtra("psw"));
		MachineAddProcessActivity process = open(processIntent);
		// The link is done once the bind step shows, and all four step texts then show success.
		textIs(process, R.id.tv_mach_bind, "已绑定到设备");
		assertEquals("WIFI可用", text(process, R.id.tv_mach_wifi));
		assertEquals("设备已连接到WIFI", text(process, R.id.tv_mach_smartlink));
		assertEquals("已建立通信", text(process, R.id.tv_mach_socket));
		finished(process);
		// A completed link finishes with result 1 and returns the new machine's id as a string.
		assertEquals(1, shadowOf(process).getResultCode());
		MachineCalls.Machine bound = server.machines.machines.values().iterator().next();
		assertEquals(String.valueOf(bound.id), shadowOf(process).getResultIntent().getStringExtra("id"));

		shadowOf(add).receiveResult(processIntent, shadowOf(process).getResultCode(),
				shadowOf(process).getResultIntent());
		// Passing that result back to the add screen reveals its naming section.
		assertEquals(View.VISIBLE, add.findViewById(R.id.ll_mach_bind).getVisibility());
		type(add, R.id.et_bind_name, "客厅喂食器");
		click(add, R.id.btn_bind_confirm);
		toastSays("设置名称成功");
		finished(add);

		// Resuming the host reloads the list, which must then show only the new name in the online
		// state.
		host.pause().resume();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return homeRows(host.get()).equals(Arrays.asList("客厅喂食器 在线"));
			}
		});
	}
}
