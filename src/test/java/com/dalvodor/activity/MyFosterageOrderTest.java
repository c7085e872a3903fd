package com.dalvodor.activity;

import static com.dalvodor.activity.AppTestSupport.freshServer;
import static com.dalvodor.activity.AppTestSupport.loginAs;
import static com.dalvodor.activity.AppTestSupport.open;
import static com.dalvodor.activity.AppTestSupport.waitForStart;
import static com.dalvodor.activity.FosterageTestSupport.confirm;
import static com.dalvodor.activity.FosterageTestSupport.fixAt;
import static com.dalvodor.activity.FosterageTestSupport.openFromPersonalTab;
import static com.dalvodor.activity.FosterageTestSupport.row;
import static com.dalvodor.activity.FosterageTestSupport.rows;
import static com.dalvodor.activity.FosterageTestSupport.settle;
import static com.dalvodor.activity.FosterageTestSupport.text;
import static com.dalvodor.activity.FosterageTestSupport.waitForRows;
import static com.dalvodor.activity.FosterageTestSupport.waitForAlert;
import static com.dalvodor.activity.FosterageTestSupport.waitForText;
import static com.dalvodor.activity.FosterageTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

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

/** My fosterage orders: those I placed and those I received as a fosterer. */
@RunWith(RobolectricTestRunner.class)
public class MyFosterageOrderTest {

	/**
	 * Runs after every test through the shared helper, so one test's screens do not reach the
	 * next.
	 */
	@After
	public void closeScreens() {
		AppTestSupport.closeScreens();
	}

	private StandInServer server;
	private FosterCalls.Fosterer family;
	private FosterCalls.Order waiting, stay;

	/**
	 * fixAt places the device at the same point as the fosterers' coordinates, which are passed
	 * with the two numbers in the other order.
	 */
	@Before
	public void store() {
		server = freshServer();
		User me = server.addUser("13800000001", "小明", "secret1");
		User red = server.addUser("13800000002", "小红", "pw");
		fixAt(39.9, 116.4, "北京市", "北京市", "东城区", "东长安街");
		family = server.foster.addFosterer(server.addUser("13900000001", "王阿姨", "pw"), 0, "王阿姨家", "我家有院子",
				"有经验", "北京市", "北京市", "东城区", "东四", 116.4, 39.901);
		FosterCalls.Fosterer myShop = server.foster.addFosterer(me, 1, "小明宠物店", "专业", "空调", "北京市", "北京市",
				"西城区", "金融街", 116.36, 39.91);
		// One order has a single sub-order of 60. The waiting order has two, 30 and 20, which
		// total 50. The third is placed by another user at my shop, so it shows only under
		// received orders.
		stay = order(me, family, "小明", 1, 60);
		waiting = order(me, family, "小明", 1, 30, 20);
		order(red, myShop, "小红", 1, 120);
	}

	/**
	 * Each cost becomes one sub-order map holding the order id, a breed and the forecast cost. The
	 * status is stored as given, and the order is added to the server's list before being
	 * returned.
	 */
	private FosterCalls.Order order(User by, FosterCalls.Fosterer at, String name, int status, double... costs) {
		FosterCalls.Order o = new FosterCalls.Order();
		o.id = server.newId();
		o.userId = by.id;
		o.fosterId = at.id;
		// Text fields are escaped as the server keeps them; the complaint check at the end
		// compares against the same escaping.
		o.username = StandInServer.escape(name);
		o.phone = by.telephone;
		o.address = StandInServer.escape("东四十条");
		o.remark = StandInServer.escape("每天遛两次");
		o.starttime = "2026-03-01";
		o.days = 4;
		o.time = "2026-02-20 09:30:00";
		o.status = status;
		for (double cost : costs) {
			Map<String, Object> sub = new LinkedHashMap<String, Object>();
			sub.put("order_id", o.id);
			sub.put("type", "金毛");
			sub.put("forecastcost", cost);
			o.suborders.add(sub);
		}
		server.foster.orders.add(o);
		return o;
	}

	@Test
	public void bothTabsListTheirOrdersOneOpensOneIsCancelledAndAFinishedOneEvaluatedAndComplainedAbout()
			throws Exception {
		MainActivity tabs = loginAs("13800000001", "secret1");
		// the "我的" tab's entry to the orders
		MyFosterageOrderActivity orders = openFromPersonalTab(tabs, R.id.ll_setting_item_fosterageorder);
		ListView list = (ListView) orders.findViewById(R.id.list_fosterageorder);
		// My two placed orders are listed; the one received at my shop is not.
		waitForRows(list, 2);
		View first = row(list, 0);
		// The order number is the id zero-padded to eight digits, so id 42 shows "00000042". The
		// time is cut down to month-day and hour:minute.
		assertEquals(String.format("%08d", waiting.id), text(first, R.id.tv_order_num));
		assertEquals("等待商家接单", text(first, R.id.tv_order_status));
		assertEquals("02-20 09:30", text(first, R.id.tv_order_time));

		// open one, after the other row is laid out: its own price
		row(list, 1);
		first.performClick();
		FosterageOrderInfoActivity info = open(waitForStart(orders));
		View detail = info.findViewById(android.R.id.content);
		// 50.0 is the waiting order's 30 + 20. Reading the other laid-out row's order would have
		// shown 60.0.
		assertEquals("50.0元", text(detail, R.id.tv_foia_allmoney));
		assertEquals("东四十条", text(detail, R.id.tv_foia_address));
		assertEquals("4天", text(detail, R.id.tv_foia_days));
		assertEquals("每天遛两次", text(detail, R.id.tv_foia_remark));
		// its two sub-orders
		assertEquals("2", text(detail, R.id.tv_foia_sonordernum));
		ViewGroup subs = (ViewGroup) info.findViewById(R.id.ly_foia_list);
		assertEquals(2, subs.getChildCount());
		// The second sub-order row shows the parent order's id as its name and its own cost of 20.
		assertEquals("" + waiting.id, text(subs.getChildAt(1), R.id.tv_fs_name));
		assertEquals("￥20.0", text(subs.getChildAt(1), R.id.tv_fs_price));

		// cancel one
		first.findViewById(R.id.btn_cancle).performClick();
		// confirm accepts the cancel dialog, and the alert reports the server's answer.
		confirm();
		waitForAlert("订单已取消！");
		// Three orders were seeded and the cancelled one is removed from the server, leaving two.
		assertEquals(1, server.foster.orders.size() - 1);

		// the received ones
		orders.findViewById(R.id.btn_order_l2).performClick();
		// The received tab shows only the order placed at my shop.
		waitForRows(list, 1);
		assertEquals("小红", text(row(list, 0), R.id.tv_order_name));

		// the stay is finished by the stand-in's own call: evaluate it with stars, then complain
		server.foster.setOrderStatus(stay.id, 0);
		// tabs switched while their orders load: the last tab's alone
		orders.findViewById(R.id.btn_order_l1).performClick();
		// Tabs are switched while their orders load. After the rows appear, settle lets any late
		// replies land, and the count is still one, so earlier tabs' replies did not add rows. The
		// cancelled order is gone, so the finished stay is the only placed order.
		orders.findViewById(R.id.btn_order_l2).performClick();
		orders.findViewById(R.id.btn_order_l1).performClick();
		waitForRows(list, 1);
		settle();
		assertEquals(1, rows(list));
		View finished = row(list, 0);
		assertEquals("订单已完成", text(finished, R.id.tv_order_status));
		// a waiting order's row taken again for it, as a scrolled list does: no cancel
		list.getAdapter().getView(list.getHeaderViewsCount(), first, list);
		assertEquals(View.GONE, first.findViewById(R.id.btn_cancle).getVisibility());
		finished.findViewById(R.id.btn_comment).performClick();
		Intent commentIntent = waitForStart(orders);
		AddFosterageCommentActivity comment = open(commentIntent);
		((RatingBar) comment.findViewById(R.id.ratbar_add_comment)).setRating(3);
		comment.findViewById(R.id.btn_add_comment_submit).performClick();
		waitForToast("评价成功！");
		assertEquals(3, stay.star);
		// The same intent reopens the screen for the complaint, whose title switches to the
		// complaint form.
		comment = open(commentIntent);
		comment.findViewById(R.id.ly_complain).performClick();
		assertEquals("店铺投诉", text(comment.findViewById(android.R.id.content), R.id.title_tv));
		((EditText) comment.findViewById(R.id.ed_addfc_complain)).setText("没有按时遛狗");
		// The complaint is null before the submit, so the value checked afterwards comes from this
		// submission.
		assertNull(stay.complaint);
		comment.findViewById(R.id.btn_add_comment_submit).performClick();
		waitForToast("投诉成功！");
		assertEquals(StandInServer.escape("没有按时遛狗"), stay.complaint);

		// the evaluation shows on the fosterer's page
		ListView fosterers = (ListView) tabs.findViewById(R.id.listview_foster);
		// Back on the tabs, the first fosterer row opens that fosterer's page, and its comment
		// section is opened.
		waitForRows(fosterers, 1);
		row(fosterers, 0).findViewById(R.id.ly_fosterage_item).performClick();
		FosterageInfoActivity page = open(waitForStart(tabs));
		page.findViewById(R.id.ly_fosterageinfo02).performClick();
		// The comment count label is awaited because the comments load asynchronously.
		waitForText(page.findViewById(android.R.id.content), R.id.tv_fosterage_commentnum, "评价(1)");
		View evaluation = row((ListView) page.findViewById(R.id.list_fosterageinfo), 0);
		assertEquals("小明", text(evaluation, R.id.tv_fosteragecomment_name));
		// A three-star rating shows the third star image and hides the fourth.
		assertEquals(View.VISIBLE, evaluation.findViewById(R.id.iv_fosterage_star3).getVisibility());
		assertEquals(View.GONE, evaluation.findViewById(R.id.iv_fosterage_star4).getVisibility());
	}

	/** A page loaded further down keeps the rows the user scrolled to. */
	@Test
	public void moreOrdersKeepTheListWhereItWasScrolled() throws Exception {
		for (int i = 0; i < 5; i++) {
			order(server.findUser("13800000001"), family, "小明", 1, 10);
		}
		MyFosterageOrderActivity orders = openFromPersonalTab(loginAs("13800000001", "secret1"),
				R.id.ll_setting_item_fosterageorder);
		ListView list = (ListView) orders.findViewById(R.id.list_fosterageorder);
		waitForRows(list, 5);
		// The list is scrolled down and laid out, so the first visible position is above zero
		// before loading more.
		list.setSelection(4);
		settle();
		int shown = list.getFirstVisiblePosition();
		assertTrue(shown > 0);
		// onLoadMore is called directly. Once the extra rows are laid out, the first visible
		// position must not have moved.
		orders.onLoadMore();
		waitForRows(list, 7);
		settle();
		assertEquals(shown, list.getFirstVisiblePosition());
	}
}
