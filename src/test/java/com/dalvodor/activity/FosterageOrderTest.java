/*
 * Opens a fosterer's page from the main list and walks through what it shows, then orders a stay
 * there and pays the deposit. The fresh server holds one fosterer with two pictures, priced
 * services and one earlier evaluated order. Setup also fixes the device location, which later
 * fills the order form's address. The order test runs the chain page, chooser, order form and pay
 * screen, handing each result or started intent to the next screen by hand, and then checks the
 * order stored on the server.
 */
package com.dalvodor.activity;

import static com.dalvodor.activity.AppTestSupport.freshServer;
import static com.dalvodor.activity.AppTestSupport.loginAs;
import static com.dalvodor.activity.AppTestSupport.open;
import static com.dalvodor.activity.AppTestSupport.waitFor;
import static com.dalvodor.activity.AppTestSupport.waitForStart;
import static com.dalvodor.activity.FosterageTestSupport.choose;
import static com.dalvodor.activity.FosterageTestSupport.fixAt;
import static com.dalvodor.activity.FosterageTestSupport.row;
import static com.dalvodor.activity.FosterageTestSupport.rows;
import static com.dalvodor.activity.FosterageTestSupport.settle;
import static com.dalvodor.activity.FosterageTestSupport.text;
import static com.dalvodor.activity.FosterageTestSupport.waitForRows;
import static com.dalvodor.activity.FosterageTestSupport.waitForText;
import static com.dalvodor.activity.FosterageTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;
import java.util.concurrent.Callable;

import standin.FosterCalls;
import standin.StandInServer;
import standin.StandInServer.User;

/** A fosterer's page, ordering there and paying the deposit. */
@RunWith(RobolectricTestRunner.class)
public class FosterageOrderTest {

	@After
	public void closeScreens() {
		AppTestSupport.closeScreens();
	}

	private StandInServer server;
	private FosterCalls.Fosterer family;
	/**
	 * The big-dog price of type 0; the stored order must carry its id.
	 */
	private FosterCalls.Price big;

	@Before
	public void store() {
		server = freshServer();
		User me = server.addUser("13800000001", "小明", "secret1");
		// The device's location for these tests; the order form builds its default address from
		// these parts.
		fixAt(39.9, 116.4, "北京市", "北京市", "东城区", "东长安街");
		User owner = server.addUser("13900000001", "王阿姨", "pw");
		// Type 0, matching the type 0 prices below, which the page's price tab lists.
		family = server.foster.addFosterer(owner, 0, "王阿姨家", "我家有院子", "二十年养狗经验", "北京市", "北京市", "东城区",
				"东四", 116.4, 39.901);
		server.foster.addPicture(family, new byte[] { 1, 2, 3 });
		server.foster.addPicture(family, new byte[] { 4, 5, 6 });
		// The price tab shows the type 0 prices, 30 and 50 per day for the two sizes.
		server.foster.addPrice(0, "小型犬", 30, false);
		big = server.foster.addPrice(0, "大型犬", 50, false);
		server.foster.addPrice(0, "洗澡", 20, true);
		server.foster.addPrice(1, "小型犬", 80, false);
		server.foster.addPrice(1, "大型犬", 120, false);
		// an evaluated order of an earlier stay
		FosterCalls.Order earlier = new FosterCalls.Order();
		earlier.id = server.newId();
		earlier.userId = me.id;
		earlier.fosterId = family.id;
		earlier.starttime = "2026-01-01";
		earlier.days = 5;
		earlier.star = 4;
		earlier.evaluated = "2026-01-07 10:00";
		// This list is the server's list of orders; this order takes index 0, so a new order lands
		// at index 1.
		server.foster.orders.add(earlier);
	}

	/** A comment of two stars, listed after the earlier stay's. */
	private void anOlderComment() {
		FosterCalls.Order older = new FosterCalls.Order();
		older.id = server.newId();
		older.userId = server.findUser("13800000001").id;
		older.fosterId = family.id;
		older.starttime = "2025-12-01";
		older.star = 2;
		// Put first in the server's list, yet the page must list it second, after the four-star
		// comment.
		server.foster.orders.add(0, older);
	}

	private FosterageInfoActivity openThePage() throws Exception {
		MainActivity tabs = loginAs("13800000001", "secret1");
		ListView list = (ListView) tabs.findViewById(R.id.listview_foster);
		waitForRows(list, 1);
		// The tap goes to the row's inner layout, not the row; the class of the started screen is
		// not checked here.
		row(list, 0).findViewById(R.id.ly_fosterage_item).performClick();
		return open(waitForStart(tabs));
	}

	@Test
	public void aFosterersPageShowsDetailsPicturesPricesCommentsAndShares() throws Exception {
		FosterageInfoActivity page = openThePage();
		View screen = page.findViewById(android.R.id.content);
		// The title adds a suffix to the fosterer's name.
		assertEquals("王阿姨家的寄养店", text(screen, R.id.title_tv));
		assertEquals("我家有院子", text(screen, R.id.tv_fosterage_content));
		assertEquals("二十年养狗经验", text(screen, R.id.tv_fosterage_advantage));
		assertEquals("已签署安宠宠物寄养安全协议", text(screen, R.id.tv_fosterage_certification));

		// the two pictures, each opening the pager
		assertEquals(View.VISIBLE, page.findViewById(R.id.ll_pic1).getVisibility());
		// The second picture opens the pager at index 1 with both picture URLs, each built from
		// the server's base address and the stored image name.
		page.findViewById(R.id.iv_pic_11).performClick();
		Intent pager = waitForStart(page);
		assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
		assertEquals(2, pager.getStringArrayExtra("image_urls").length);
		assertEquals("http://www.petfoster.example/appServlet/" + family.images.get(1), pager.getStringArrayExtra("image_urls")[1]);
		assertEquals(1, pager.getIntExtra("image_index", -1));

		// the prices of a family
		page.findViewById(R.id.ly_fosterageinfo01).performClick();
		// Waits for the second price, the last one filled; type 0 gives 30 and 50.
		waitForText(screen, R.id.tv_fosterageinfo_price02, "50.0元/天");
		assertEquals("小型犬", text(screen, R.id.tv_fosterageinfo_typename01));
		assertEquals("30.0元/天", text(screen, R.id.tv_fosterageinfo_price01));

		// the comments, the tab tapped again while they load
		anOlderComment();
		page.findViewById(R.id.ly_fosterageinfo02).performClick();
		// A second tap while the comments load must not load them twice: the count and the rows
		// both stay at two.
		page.findViewById(R.id.ly_fosterageinfo02).performClick();
		waitForText(screen, R.id.tv_fosterage_commentnum, "评价(2)");
		ListView comments = (ListView) page.findViewById(R.id.list_fosterageinfo);
		// Lets pending work finish before the rows are counted.
		settle();
		assertEquals(2, rows(comments));
		View comment = row(comments, 0);
		assertEquals("小明", text(comment, R.id.tv_fosteragecomment_name));
		// The comment's date is its stay's start plus its five days.
		assertEquals("2026-01-06", text(comment, R.id.tv_fosteragecomment_date));
		// Four stars, so the fourth star shows and the fifth hides.
		assertEquals(View.VISIBLE, comment.findViewById(R.id.iv_fosterage_star4).getVisibility());
		assertEquals(View.GONE, comment.findViewById(R.id.iv_fosterage_star5).getVisibility());
		// its row taken again for the two-star comment, as a scrolled list does
		comments.getAdapter().getView(1 + comments.getHeaderViewsCount(), comment, comments);
		assertEquals(View.VISIBLE, comment.findViewById(R.id.iv_fosterage_star2).getVisibility());
		assertEquals(View.GONE, comment.findViewById(R.id.iv_fosterage_star3).getVisibility());

		// share through the share stand-in
		page.findViewById(R.id.ly_fosterageinfo04).performClick();
		AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
		// The share dialog's title names the fosterer, and its message begins with the description
		// and then a link.
		assertEquals("分享: 王阿姨家", shadowOf(share).getTitle().toString());
		assertTrue(shadowOf(share).getMessage().toString().startsWith("我家有院子\nhttp://www.petfoster.example/m/"));
	}

	@Test
	public void anOrderIsChosenFilledInStoredAndItsDepositAnsweredUnpaid() throws Exception {
		FosterageInfoActivity page = openThePage();
		View screen = page.findViewById(android.R.id.content);
		page.findViewById(R.id.ly_fosterageinfo01).performClick();
		waitForText(screen, R.id.tv_fosterageinfo_price02, "50.0元/天");

		// choose the pet, its size and the extras
		page.findViewById(R.id.iv_fosterageinfo_add_info).performClick();
		Intent chooseIntent = waitForStart(page);
		FosterageOrderChosenActivity chooser = open(chooseIntent);
		// Submitting with no pet type is refused first.
		chooser.findViewById(R.id.btn_fosterageinfo_submit).performClick();
		waitForToast("请输入宠物类型");
		((EditText) chooser.findViewById(R.id.ed_forsterageinfo_typename)).setText("金毛");
		chooser.findViewById(R.id.ly_forsterageinfo_size).performClick();
		// Row 1 of the size dialog is the big-dog size, whose price id the stored order later
		// carries.
		choose(1);
		chooser.findViewById(R.id.rg_fosterage22).performClick();
		chooser.findViewById(R.id.rg_fosterage41).performClick();
		((EditText) chooser.findViewById(R.id.ed_forsterageinfo_num)).setText("2");
		// The chooser's total for these choices is 90.0; the deposit asked for later is half of
		// it, 45.00.
		assertEquals("90.0元", text(chooser.findViewById(android.R.id.content), R.id.tv_forsterageinfo_price));
		chooser.findViewById(R.id.btn_fosterageinfo_submit).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		// The chooser's result intent is handed to the page by hand, and the cart then holds one
		// row for the pet with that total.
		shadowOf(page).receiveResult(chooseIntent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
		LinearLayout cart = (LinearLayout) page.findViewById(R.id.ll_fosteragelist);
		assertEquals(1, cart.getChildCount());
		assertEquals("金毛", text(cart.getChildAt(0), R.id.tv_fs_type));
		assertEquals("￥90.0", text(cart.getChildAt(0), R.id.tv_fs_price));

		// dates, name, phone and address
		page.findViewById(R.id.btn_fosterage_shopping).performClick();
		final EnterAllOrderActivity enter = open(waitForStart(page));
		final View form = enter.findViewById(android.R.id.content);
		assertEquals("￥90.0", text(form, R.id.tv_enterall_spendnum));
		// The name is filled in from the logged-in user, and the address from the location fixed
		// in setup, its four parts joined with no spaces.
		assertEquals("小明", text(form, R.id.ed_enterall_name));
		waitForText(form, R.id.ed_enterall_address, "北京市北京市东城区东长安街");
		// An end date three days after today is picked before the checks below, so only the field
		// under test is wrong.
		endIn(enter, 3);

		EditText name = (EditText) enter.findViewById(R.id.ed_enterall_name);
		EditText tel = (EditText) enter.findViewById(R.id.ed_enterall_tel);
		EditText address = (EditText) enter.findViewById(R.id.ed_enterall_address);
		name.setText("");
		// Each refusal names the first problem, checked in the order name, phone and address, then
		// the phone number's format.
		submit(enter, "请输入姓名");
		name.setText("小明");
		tel.setText("");
		submit(enter, "请输入电话");
		tel.setText("15012345678");
		address.setText("");
		submit(enter, "请输入地址");
		address.setText("北京市东城区东四十条");
		submit(enter, "手机号码格式有误");
		tel.setText("13800000001");
		// The agreement starts ticked: this tap unticks it so the refusal shows, and the next tap
		// ticks it again.
		enter.findViewById(R.id.iv_enterall_protocol).performClick();
		submit(enter, "请阅读寄养协议，并点击同意");
		enter.findViewById(R.id.iv_enterall_protocol).performClick();
		// an end on the begin date is refused before anything is sent
		endIn(enter, 0);
		submit(enter, "日期不正确");
		// Still only the earlier order, because no refusal stored anything.
		assertEquals(1, server.foster.orders.size());
		endIn(enter, 3);
		enter.findViewById(R.id.btn_enterall_submit).performClick();

		// stored, and the deposit goes to the pay screen
		Intent payIntent = waitForStart(enter);
		// The earlier order plus this one, which sits at index 1.
		assertEquals(1, server.foster.orders.size() - 1);
		FosterCalls.Order order = server.foster.orders.get(1);
		assertEquals(family.id, order.fosterId);
		// Three days, matching the end date picked three days after today.
		assertEquals(3, order.days);
		assertEquals(1, order.status);
		assertEquals(big.id, ((Number) order.suborders.get(0).get("price_id")).intValue());
		assertEquals(order.id, payIntent.getIntExtra("id", 0));
		assertEquals(1, payIntent.getIntExtra("type", 0));
		FormPayActivity pay = open(payIntent);
		View payScreen = pay.findViewById(android.R.id.content);
		assertEquals("宠物寄养(预付款)", text(payScreen, R.id.pay_title));
		// Half of the cart's 90.0.
		assertEquals("￥45.00", text(payScreen, R.id.tv_pay_money));
		pay.findViewById(R.id.btn_pay).performClick();
		// The payment ends in a result dialog saying it failed, and that dialog's message is
		// polled for.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
				return result != null && "支付结果：支付失败".equals(shadowOf(result).getMessage().toString());
			}
		});
		assertEquals(0, rows((ListView) page.findViewById(R.id.list_fosterageinfo)));
	}

	/** Picks the end date, days after today, in the order form's date picker. */
	private void endIn(EnterAllOrderActivity enter, int days) throws Exception {
		enter.findViewById(R.id.tv_dates_end).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		Calendar end = Calendar.getInstance();
		// Today plus the given days, so 0 means today itself; Calendar.MONTH counts from 0, as
		// DatePicker.updateDate expects, so the fields pass straight through below.
		end.add(Calendar.DAY_OF_MONTH, days);
		((DatePicker) picker.findViewById(R.id.new_act_date_picker)).updateDate(end.get(Calendar.YEAR),
				end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The field shows the date in year-month-day form, the %tF format, which confirms the pick
		// was applied.
		waitForText(enter.findViewById(android.R.id.content), R.id.tv_dates_end, String.format("%tF", end));
	}

	private void submit(EnterAllOrderActivity enter, String refusal) throws Exception {
		// Taps submit, then waits until the latest toast is the expected refusal.
		enter.findViewById(R.id.btn_enterall_submit).performClick();
		waitForToast(refusal);
	}
}
