/*
 * Robolectric tests of the rules around fosterage orders: a fosterer's status decides whether new
 * orders are taken, each added pet starts from the chooser's defaults, the order total sums the
 * pets, and a finished order is evaluated and complained about once only. Each test begins from a
 * fresh StandInServer that store() seeds with the logged-in user, two fosterers at different
 * distances and a price list. The helpers page and chooseAPet walk the screens in the order the
 * app needs: list row, info page, price section, then the pet chooser, whose result is handed back
 * to the info page.
 */
package com.dalvodor.activity;

import static com.dalvodor.activity.AppTestSupport.freshServer;
import static com.dalvodor.activity.AppTestSupport.loginAs;
import static com.dalvodor.activity.AppTestSupport.open;
import static com.dalvodor.activity.AppTestSupport.waitForStart;
import static com.dalvodor.activity.FosterageTestSupport.fixAt;
import static com.dalvodor.activity.FosterageTestSupport.openFromPersonalTab;
import static com.dalvodor.activity.FosterageTestSupport.row;
import static com.dalvodor.activity.FosterageTestSupport.text;
import static com.dalvodor.activity.FosterageTestSupport.waitForRows;
import static com.dalvodor.activity.FosterageTestSupport.waitForText;
import static com.dalvodor.activity.FosterageTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dalvodor.bean.FosterageOrderBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

import standin.FosterCalls;
import standin.StandInServer;
import standin.StandInServer.User;

/** The rules the fosterage jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class FosterageRulesTest {

	/**
	 * JUnit runs this after every test, failed or not, and hands the cleanup to
	 * AppTestSupport.closeScreens.
	 */
	@After
	public void closeScreens() {
		AppTestSupport.closeScreens();
	}

	/**
	 * Replaced in every store(), so statuses and orders changed by one test never reach the next.
	 */
	private StandInServer server;
	private User me;
	/**
	 * near is about 111 m north of the location set in store() and far lies in another district,
	 * further away; page(tabs, 0) is taken to be near and page(tabs, 1) far because the tab lists
	 * fosterers nearest first.
	 */
	private FosterCalls.Fosterer near, far;

	@Before
	public void store() {
		server = freshServer();
		me = server.addUser("13800000001", "小明", "secret1");
		// The location the fosterage tab reads after login, and the point both fosterers'
		// distances are measured from.
		fixAt(39.9, 116.4, "北京市", "北京市", "东城区", "东长安街");
		near = server.foster.addFosterer(server.addUser("13900000001", "王阿姨", "pw"), 0, "王阿姨家", "院子", "经验",
				"北京市", "北京市", "东城区", "东四", 116.4, 39.901);
		far = server.foster.addFosterer(server.addUser("13900000002", "李叔", "pw"), 0, "李叔家", "楼房", "耐心",
				"北京市", "北京市", "朝阳区", "三里屯", 116.45, 39.93);
		// The per-day prices the info page and the chooser show; the large dog's 50 is what page()
		// waits for as its sign that the prices have loaded, and the bath is the one entry flagged
		// true.
		server.foster.addPrice(0, "小型犬", 30, false);
		server.foster.addPrice(0, "大型犬", 50, false);
		server.foster.addPrice(0, "洗澡", 20, true);
	}

	/**
	 * Opens the fosterer at the given row from the tab's list, opens the price section and returns
	 * the page once the prices are shown.
	 */
	private FosterageInfoActivity page(MainActivity tabs, int index) throws Exception {
		ListView list = (ListView) tabs.findViewById(R.id.listview_foster);
		// Both fosterers must be listed before a row is taken by index; row() on a list still
		// loading would index past its data.
		waitForRows(list, 2);
		row(list, index).findViewById(R.id.ly_fosterage_item).performClick();
		FosterageInfoActivity page = open(waitForStart(tabs));
		page.findViewById(R.id.ly_fosterageinfo01).performClick();
		// "50.0元/天" only appears once the price reply has arrived, so the page's order controls
		// are not used before that.
		waitForText(page.findViewById(android.R.id.content), R.id.tv_fosterageinfo_price02, "50.0元/天");
		return page;
	}

	/**
	 * Adds one pet through the chooser and returns the bean the chooser sends back; with extras
	 * two more choices are ticked, and without them the chooser keeps its defaults.
	 */
	private FosterageOrderBean chooseAPet(FosterageInfoActivity page, String type, boolean extras) throws Exception {
		page.findViewById(R.id.iv_fosterageinfo_add_info).performClick();
		Intent start = waitForStart(page);
		FosterageOrderChosenActivity chooser = open(start);
		((EditText) chooser.findViewById(R.id.ed_forsterageinfo_typename)).setText(type);
		if (extras) {
			chooser.findViewById(R.id.rg_fosterage22).performClick();
			chooser.findViewById(R.id.rg_fosterage42).performClick();
		}
		chooser.findViewById(R.id.btn_fosterageinfo_submit).performClick();
		// Robolectric does not hand a finished activity's result to the one that started it, so
		// the chooser's result intent is delivered to the info page by hand; without this the page
		// never learns of the pet.
		shadowOf(page).receiveResult(start, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
		return (FosterageOrderBean) shadowOf(chooser).getResultIntent().getSerializableExtra("fosteragebean");
	}

	@Test
	public void anOfflineOrBusyFostererTakesNoOrderAndAnEmptyCartGoesNowhere() throws Exception {
		// Status -1 is answered with the offline toast and 1 with the busy toast, which are the
		// two refusals this test checks.
		near.status = -1;
		far.status = 1;
		MainActivity tabs = loginAs("13800000001", "secret1");
		FosterageInfoActivity offline = page(tabs, 0);
		offline.findViewById(R.id.iv_fosterageinfo_add_info).performClick();
		waitForToast("寄养方离线，暂不接单");
		// With no pet added, the cart button gives a toast instead of opening the order screen.
		offline.findViewById(R.id.btn_fosterage_shopping).performClick();
		waitForToast("您还没添加寄养订单哦！");
		FosterageInfoActivity busy = page(tabs, 1);
		busy.findViewById(R.id.iv_fosterageinfo_add_info).performClick();
		waitForToast("寄养方正在处理订单");
	}

	@Test
	public void aSecondPetStartsFromTheDefaultsAndTheOrderSumsBoth() throws Exception {
		MainActivity tabs = loginAs("13800000001", "secret1");
		FosterageInfoActivity page = page(tabs, 0);
		// With the extras ticked, the first pet is priced at 30 and has its vaccine set to 1.
		FosterageOrderBean first = chooseAPet(page, "泰迪", true);
		assertEquals(1, first.getVaccine());
		assertEquals(30.0, first.getForecastcost(), 0.001);
		// The second pet is chosen without extras and comes back with vaccine 0 and the default
		// price of 50, so nothing from the first pet's choices is carried over.
		FosterageOrderBean second = chooseAPet(page, "柯基", false);
		assertEquals(0, second.getVaccine());
		assertEquals(50.0, second.getForecastcost(), 0.001);
		page.findViewById(R.id.btn_fosterage_shopping).performClick();
		EnterAllOrderActivity enter = open(waitForStart(page));
		// The order screen totals both pets: 30 + 50 = 80, shown as "￥80.0".
		assertEquals("￥80.0", text(enter.findViewById(android.R.id.content), R.id.tv_enterall_spendnum));

		// the order screen borrowed the location result; relocating in the tab takes it back
		fixAt(31.23, 121.47, "上海市", "上海市", "黄浦区", "南京东路");
		// Tapping the location row in the tab asks for the location again; the address text
		// changing to the new city shows the tab received the result.
		tabs.findViewById(R.id.ly_fosterage_001).performClick();
		waitForText(tabs.findViewById(android.R.id.content), R.id.tv_fosterage_address_now, "上海市上海市黄浦区南京东路");
	}

	@Test
	public void anOrderIsEvaluatedAndComplainedAboutOnceOnly() throws Exception {
		// The order is put straight into the server with status 1, which the list shows as not
		// finished, so the test does not have to place it through the app.
		FosterCalls.Order stay = new FosterCalls.Order();
		stay.id = server.newId();
		stay.userId = me.id;
		stay.fosterId = near.id;
		// The name is stored in the form StandInServer.escape gives, the same form the other tests
		// compare stored text against.
		stay.username = StandInServer.escape("小明");
		stay.time = "2026-02-20 09:30:00";
		stay.starttime = "2026-03-01";
		stay.days = 2;
		stay.status = 1;
		// One pet line of the order; LinkedHashMap keeps the keys in the order they are put.
		Map<String, Object> sub = new LinkedHashMap<String, Object>();
		sub.put("type", "金毛");
		sub.put("forecastcost", 50.0);
		stay.suborders.add(sub);
		server.foster.orders.add(stay);
		MainActivity tabs = loginAs("13800000001", "secret1");
		MyFosterageOrderActivity orders = openFromPersonalTab(tabs, R.id.ll_setting_item_fosterageorder);
		ListView list = (ListView) orders.findViewById(R.id.list_fosterageorder);
		waitForRows(list, 1);
		// not finished: no evaluation to give
		assertEquals(android.view.View.GONE, row(list, 0).findViewById(R.id.btn_comment).getVisibility());
		// Status 0 is shown as "订单已完成"; the list reads it only after onRefresh, so the refresh
		// comes before the wait for the new text.
		server.foster.setOrderStatus(stay.id, 0);
		orders.onRefresh();
		waitForText(orders.findViewById(android.R.id.content), R.id.tv_order_status, "订单已完成");
		row(list, 0).findViewById(R.id.btn_comment).performClick();
		Intent comment = waitForStart(orders);
		// Each open(comment) starts a fresh comment screen from the same intent; submitting
		// without touching the rating gives the star value checked below.
		open(comment).findViewById(R.id.btn_add_comment_submit).performClick();
		waitForToast("评价成功！");
		// The stored evaluation holds 5 stars, the rating left untouched on the screen.
		assertEquals(5, stay.star);
		// A second evaluation of the same order is refused with "已经评价过了！".
		open(comment).findViewById(R.id.btn_add_comment_submit).performClick();
		waitForToast("已经评价过了！");
		// The same screen becomes a complaint form after ly_complain is tapped.
		AddFosterageCommentActivity complaint = open(comment);
		complaint.findViewById(R.id.ly_complain).performClick();
		// leaving the app briefly keeps the complaint
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(complaint);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(complaint);
		((EditText) complaint.findViewById(R.id.ed_addfc_complain)).setText("太吵");
		complaint.findViewById(R.id.btn_add_comment_submit).performClick();
		waitForToast("投诉成功！");
		// A fresh screen with a new complaint text is still refused, because the order already has
		// one complaint.
		complaint = open(comment);
		complaint.findViewById(R.id.ly_complain).performClick();
		((EditText) complaint.findViewById(R.id.ed_addfc_complain)).setText("还是太吵");
		complaint.findViewById(R.id.btn_add_comment_submit).performClick();
		waitForToast("已经投诉过了！");
	}
}
