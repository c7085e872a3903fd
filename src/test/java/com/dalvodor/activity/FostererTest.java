/*
 * Robolectric tests of becoming and being a fosterer: buying membership with an invite code
 * through the pay screen, applying as a family or a shop and being listed once approved, an
 * application refused after the membership ended, editing the fosterer's own page with pictures,
 * and the single-field editor. In these tests vip 0 is a member and 1 a non-member, the value the
 * membership alert answers to. store() seeds a user, the location, two prices and an emptied
 * picture selection; the app reads the membership and fostering flags into StaticData at login, so
 * tests that change them on the server log in again through loginAgain.
 */
package com.dalvodor.activity;

import static com.dalvodor.activity.AppTestSupport.freshServer;
import static com.dalvodor.activity.AppTestSupport.loginAs;
import static com.dalvodor.activity.AppTestSupport.open;
import static com.dalvodor.activity.AppTestSupport.waitFor;
import static com.dalvodor.activity.AppTestSupport.waitForStart;
import static com.dalvodor.activity.AccountSteps.component;
import static com.dalvodor.activity.AccountSteps.personalTab;
import static com.dalvodor.activity.FosterageTestSupport.choose;
import static com.dalvodor.activity.FosterageTestSupport.confirm;
import static com.dalvodor.activity.FosterageTestSupport.fixAt;
import static com.dalvodor.activity.FosterageTestSupport.openFromPersonalTab;
import static com.dalvodor.activity.FosterageTestSupport.tapInPersonalTab;
import static com.dalvodor.activity.FosterageTestSupport.row;
import static com.dalvodor.activity.FosterageTestSupport.text;
import static com.dalvodor.activity.FosterageTestSupport.waitForAlert;
import static com.dalvodor.activity.FosterageTestSupport.waitForRows;
import static com.dalvodor.activity.FosterageTestSupport.waitForText;
import static com.dalvodor.activity.FosterageTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.dalvodor.data.StaticData;
import com.dalvodor.imgpicker.PickImageAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import standin.FosterCalls;
import standin.StandInServer;
import standin.StandInServer.User;

/** Fostering: membership, applying, the fosterer's own page. */
@RunWith(RobolectricTestRunner.class)
public class FostererTest {

	@After
	public void closeScreens() {
		AppTestSupport.closeScreens();
	}

	/**
	 * Replaced in every store(), so users, applications and fosterers of one test never reach the
	 * next.
	 */
	private StandInServer server;
	private User me;

	@Before
	public void store() {
		server = freshServer();
		me = server.addUser("13800000001", "小明", "secret1");
		fixAt(39.9, 116.4, "北京市", "北京市", "东城区", "东长安街");
		server.foster.addPrice(0, "小型犬", 30, false);
		server.foster.addPrice(0, "大型犬", 50, false);
		// The picker's selection is a static list that outlives every test, so paths added by an
		// earlier test are dropped here.
		PickImageAdapter.mSelectedImage.clear();
	}

	/** Logs in once more, so that the membership and fostering flags are read again. */
	private MainActivity loginAgain() throws Exception {
		// StaticData is static and outlives the activities; these fields left by the first login
		// are reset before logging in again.
		StaticData.id = 0;
		StaticData.postTypeListAdd = null;
		return loginAs("13800000001", "secret1");
	}

	/**
	 * Parent folders are made first, since the camera's and cache paths may not exist yet.
	 */
	private static void write(File f, byte[] bytes) throws Exception {
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(bytes);
		out.close();
	}

	/** A small picture (a 1x1 PNG), as a camera would save it. */
	static byte[] png() {
		// Decoded into a new array on every call.
		return java.util.Base64.getDecoder().decode(
				"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
	}

	/**
	 * Waits for a showing AlertDialog whose message is "支付结果：" followed by the given text.
	 */
	private static void waitForPayResult(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
				return result != null && result.isShowing()
						&& ("支付结果：" + text).equals(shadowOf(result).getMessage().toString());
			}
		});
	}

	@Test
	public void membershipChecksTheInviteCodeAndPaysThroughThePayScreenWhichAnswersUnpaid() throws Exception {
		// The invite code is stored in upper case and tied to another user.
		server.foster.addInviteCode(server.addUser("13900000001", "推荐人", "pw"), "VIP888");
		MainActivity tabs = loginAs("13800000001", "secret1");
		// A new user logs in as a non-member.
		assertEquals(1, StaticData.vip);
		// the "我的" tab offers membership to a non-member
		OpenReductionActivity buy = openFromPersonalTab(tabs, R.id.ll_setting_item_openreduction);
		assertEquals("小明", text(buy.findViewById(android.R.id.content), R.id.tv_openreduction_name));
		EditText code = (EditText) buy.findViewById(R.id.et_aor_val);
		code.setText("nosuch");
		buy.findViewById(R.id.btn_openreduction_submit).performClick();
		waitForToast("不存在此邀请码");
		// The code typed in lower case is accepted and sent on as "小明#VIP888", in its stored form,
		// so the check ignores case.
		code.setText("vip888");
		buy.findViewById(R.id.btn_openreduction_submit).performClick();
		Intent payIntent = waitForStart(buy);
		// The pay intent carries type 5, the buyer's user id and "name#code" as its goods content.
		assertEquals(5, payIntent.getIntExtra("type", 0));
		assertEquals(me.id, payIntent.getIntExtra("id", 0));
		assertEquals("小明#VIP888", payIntent.getStringExtra("goods_content"));
		FormPayActivity pay = open(payIntent);
		assertEquals("示例会员", text(pay.findViewById(android.R.id.content), R.id.pay_title));
		assertEquals("￥100.00", text(pay.findViewById(android.R.id.content), R.id.tv_pay_money));
		pay.findViewById(R.id.btn_pay).performClick();
		// The pay screen answers "支付失败", so the membership is not bought.
		waitForPayResult("支付失败");

		// an empty code goes straight to paying
		code.setText("");
		buy.findViewById(R.id.btn_openreduction_submit).performClick();
		assertEquals("小明#", waitForStart(buy).getStringExtra("goods_content"));

		// still no member, so the fosterer entry still offers membership
		MainActivity again = loginAgain();
		// The failed payment leaves the user a non-member on the server and, after the new login,
		// in StaticData.
		assertEquals(1, me.vip);
		assertEquals(1, StaticData.vip);
		// Empties the queue of starts so that the only start left to check is the one the tap
		// below makes.
		while (shadowOf(again).getNextStartedActivity() != null) {
			// drop the starts still queued from the login and the payment
		}
		tapInPersonalTab(again, R.id.ll_setting_item_fosteragehome);
		// A non-member tapping the fosterer entry is asked to buy membership; confirming opens the
		// membership screen and nothing else.
		waitForAlert("您还没开通会员，是否开通？");
		confirm();
		assertEquals(OpenReductionActivity.class.getName(), component(shadowOf(again).getNextStartedActivity()));
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void aMemberAppliesIsUnderReviewUntilApprovedAndThenListedInTheTab() throws Exception {
		// Makes the user a member before login, so the fosterer entry offers the two kinds of
		// application.
		me.vip = 0;
		MainActivity tabs = loginAs("13800000001", "secret1");
		// -1 in both flags means the user has neither an application pending nor a fosterer page.
		assertEquals(-1, StaticData.fosterPersonalApplication);
		assertEquals(-1, StaticData.fosterPersonal);
		// "申请家庭寄养" of the "我的" tab's choice
		tapInPersonalTab(tabs, R.id.ll_setting_item_fosteragehome);
		// Index 0 of the choice is the family application.
		choose(0);
		ApplicationFormActivity form = open(shadowOf(tabs).getNextStartedActivity());
		// Checks run in order: the name first, then the address, each with its own toast.
		form.findViewById(R.id.btn_applicationform_submit).performClick();
		waitForToast("请输入姓名");
		((EditText) form.findViewById(R.id.ed_applicationform_name)).setText("李奶奶家");
		form.findViewById(R.id.btn_applicationform_submit).performClick();
		waitForToast("请输入详细地址");

		fillIn(form);
		form.findViewById(R.id.btn_applicationform_submit).performClick();
		waitForToast("提交成功");
		FosterCalls.Application application = server.foster.applications.get(0);
		// The application holds the escaped name, the latitude of the user's location and the one
		// camera picture.
		assertEquals(StandInServer.escape("李奶奶家"), application.username);
		assertEquals(39.9, application.latitude, 0.0001);
		assertEquals(1, application.images.size());

		// under review ("申请审核中") until the stand-in's own call approves it
		View tab = personalTab(loginAgain());
		// While pending, fosterPersonalApplication holds the application's id and the tab reads
		// "申请审核中".
		assertEquals(application.id, StaticData.fosterPersonalApplication);
		assertEquals("申请审核中", text(tab, R.id.tv_fp_foster));
		// Approval happens on the server only; the app learns of it at the next login.
		server.foster.approve(application.id);
		MainActivity again = loginAgain();
		// Once approved the application flag is back to -1, fosterPersonal is 0, and the new
		// family is the one row in the tab.
		assertEquals(-1, StaticData.fosterPersonalApplication);
		assertEquals(0, StaticData.fosterPersonal);
		ListView list = (ListView) again.findViewById(R.id.listview_foster);
		waitForRows(list, 1);
		assertEquals("李奶奶家", text(row(list, 0), R.id.tv_fosterage_name));
		// the tab's entry now leads to the fosterer's page
		tapInPersonalTab(again, R.id.ll_setting_item_fosteragehome);
		assertEquals(FosteragePersonalActivity.class.getName(), component(shadowOf(again).getNextStartedActivity()));
	}

	/** The address from MapSelectActivity, the texts and a picture from the camera. */
	private void fillIn(ApplicationFormActivity form) throws Exception {
		View screen = form.findViewById(android.R.id.content);
		// the address from the location fix
		form.findViewById(R.id.ed_applicationform_province).performClick();
		Intent mapIntent = waitForStart(form);
		MapSelectActivity map = open(mapIntent);
		waitForText(map.findViewById(android.R.id.content), R.id.state, "北京市北京市东城区东长安街");
		map.findViewById(R.id.btn_mapselect).performClick();
		// The map's result code and intent are passed on to the form unchanged; the district and
		// street then fill their fields.
		assertEquals(10086, shadowOf(map).getResultCode());
		shadowOf(form).receiveResult(mapIntent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		assertEquals("东城区", text(screen, R.id.ed_applicationform_district));
		assertEquals("东长安街", text(screen, R.id.ed_applicationform_street));

		((EditText) form.findViewById(R.id.ed_applicationform_content)).setText("退休在家，时间充裕");
		((EditText) form.findViewById(R.id.ed_applicationform_advantage)).setText("养过三只狗");
		form.findViewById(R.id.btn_applicationform_submit).performClick();
		// Every text is filled by now, so the missing photo is the only thing refused.
		waitForToast("请选取证件照");
		// a gallery picture whose file the gallery doesn't name is no photo yet
		form.findViewById(R.id.iv_applicationform_photo).performClick();
		choose(0);
		shadowOf(form).receiveResult(waitForStart(form), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// Clearing the toasts means the same "请选取证件照" shown above cannot satisfy the wait; only a
		// new toast can.
		ShadowToast.reset();
		form.findViewById(R.id.btn_applicationform_submit).performClick();
		waitForToast("请选取证件照");
		// a picture from the camera
		form.findViewById(R.id.iv_applicationform_photo).performClick();
		// Index 1 of the picture choice is the camera, whose intent names the output file the form
		// expects.
		choose(1);
		Intent camera = waitForStart(form);
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Robolectric's legacy graphics can't decode a picture file that the form shows, so the
		// camera's file is written just after the form is told (the form then shows none); a file
		// of the same name from an earlier test is removed first
		new File(photo.getPath()).delete();
		shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
		write(new File(photo.getPath()), png());
	}

	@Test
	public void aNonMembersApplicationIsRefused() throws Exception {
		// a member opens the form ("申请宠物店寄养"); the membership ends before the form is sent
		me.vip = 0;
		MainActivity tabs = loginAs("13800000001", "secret1");
		tapInPersonalTab(tabs, R.id.ll_setting_item_fosteragehome);
		choose(1);
		ApplicationFormActivity form = open(shadowOf(tabs).getNextStartedActivity());
		// The membership ends after the form is opened, so the server refuses the submission.
		me.vip = 1;
		((EditText) form.findViewById(R.id.ed_applicationform_name)).setText("小明宠物店");
		fillIn(form);
		form.findViewById(R.id.btn_applicationform_submit).performClick();
		waitForToast("出错");
		// The refusal stores no application.
		assertEquals(0, server.foster.applications.size());
	}

	@Test
	public void theFosterersOwnPageIsEditedInPlaceWithAPictureFromTheDevice() throws Exception {
		me.vip = 0;
		// The user is already a fosterer, with one picture on the server.
		final FosterCalls.Fosterer mine = server.foster.addFosterer(me, 0, "小明家", "我家有院子", "有经验", "北京市",
				"北京市", "东城区", "东四", 116.4, 39.901);
		server.foster.addPicture(mine, new byte[] { 1, 2, 3 });
		MainActivity tabs = loginAs("13800000001", "secret1");
		// A member who is a fosterer goes straight to the own page from the entry.
		FosteragePersonalActivity page = openFromPersonalTab(tabs, R.id.ll_setting_item_fosteragehome);
		View screen = page.findViewById(android.R.id.content);
		waitForText(screen, R.id.tv_fosteragepersonal_content, "我家有院子");
		assertEquals("有经验", text(screen, R.id.tv_fosteragepersonal_advantage));
		assertEquals(View.VISIBLE, page.findViewById(R.id.ll_pic).getVisibility());
		// The price section loads on its own; 50.0 is the large dog's price from store().
		waitForText(screen, R.id.tv_fosteragepersonal_price02, "50.0元/天");
		assertEquals("小型犬", text(screen, R.id.tv_fosteragepersonal_typename01));

		// edit the text in place and add a picture from the device
		page.findViewById(R.id.btn_edit_fosterageinfo).performClick();
		((EditText) page.findViewById(R.id.ed_fosteragepersonal_content)).setText("我家新装了空调");
		page.findViewById(R.id.iv_pic_0).performClick();
		choose(1);
		// Cancelling the camera adds nothing to the selection.
		shadowOf(page).receiveResult(waitForStart(page), Activity.RESULT_CANCELED, null); // the camera cancelled
		assertEquals(0, PickImageAdapter.mSelectedImage.size());
		page.findViewById(R.id.iv_pic_0).performClick();
		choose(0);
		Intent pick = waitForStart(page);
		// Index 0 opens the device picker; the test fills the static selection itself and returns
		// RESULT_OK with no data, since the page reads the picked paths from
		// PickImageAdapter.mSelectedImage.
		assertEquals(PickImgActivity.class.getName(), pick.getComponent().getClassName());
		File picked = new File(app().getCacheDir(), "dog.jpg");
		write(picked, new byte[] { 5, 5, 5 });
		PickImageAdapter.mSelectedImage.add(picked.getPath());
		shadowOf(page).receiveResult(pick, Activity.RESULT_OK, null);
		page.findViewById(R.id.btn_edit_fosterageinfo).performClick();
		// Saving uploads the picked picture: the fosterer's pictures go from 1 to 2.
		waitForToast("信息修改成功");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return mine.images.size() == 2;
			}
		});

		// a later save of the text alone uploads the picture no more; its add icon adds again
		page.findViewById(R.id.btn_edit_fosterageinfo).performClick();
		page.findViewById(R.id.iv_pic_0).performClick();
		choose(1);
		// The camera is cancelled again, so this save carries the text alone.
		shadowOf(page).receiveResult(waitForStart(page), Activity.RESULT_CANCELED, null);
		((EditText) page.findViewById(R.id.ed_fosteragepersonal_content)).setText("我家新装了空调和地暖");
		page.findViewById(R.id.btn_edit_fosterageinfo).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return StandInServer.escape("我家新装了空调和地暖").equals(mine.content);
			}
		});
		// A count that must stay the same cannot be polled for, so the test sleeps to let any
		// upload land before checking the count is still 2.
		Thread.sleep(500);
		assertEquals(2, mine.images.size());
		// the first picture shows again in place of the edit's add icon
		assertNotEquals(R.drawable.add_num, shadowOf(((ImageView) page.findViewById(R.id.iv_pic_0)).getDrawable())
				.getCreatedFromResId());

		// reopened, the page shows the changes
		FosteragePersonalActivity reopened = openFromPersonalTab(tabs, R.id.ll_setting_item_fosteragehome);
		waitForText(reopened.findViewById(android.R.id.content), R.id.tv_fosteragepersonal_content, "我家新装了空调和地暖");
		// The second picture uploaded earlier now shows on the reopened page.
		assertEquals(View.VISIBLE, reopened.findViewById(R.id.iv_pic_1).getVisibility());
		// a picture gone before the save fails it
		reopened.findViewById(R.id.btn_edit_fosterageinfo).performClick();
		reopened.findViewById(R.id.iv_pic_0).performClick();
		choose(0);
		Intent pickGone = waitForStart(reopened);
		// gone.jpg is never written, so the upload of that path fails and the save reports
		// "信息修改失败".
		PickImageAdapter.mSelectedImage.add(new File(app().getCacheDir(), "gone.jpg").getPath());
		shadowOf(reopened).receiveResult(pickGone, Activity.RESULT_OK, null);
		reopened.findViewById(R.id.btn_edit_fosterageinfo).performClick();
		waitForToast("信息修改失败");
	}

	@Test
	public void theFieldEditorReturnsTheEditedField() throws Exception {
		// Started on the "advantage" field, the editor shows that field's text and sends back both
		// fields, the other one unchanged.
		Intent start = new Intent(app(), EditFosterageInfoActivity.class).putExtra("type", "advantage")
				.putExtra("content", "我家有院子").putExtra("advantage", "有经验");
		EditFosterageInfoActivity editor = open(start);
		assertEquals("有经验", ((EditText) editor.findViewById(R.id.et_editfosterage_val)).getText().toString());
		((EditText) editor.findViewById(R.id.et_editfosterage_val)).setText("二十年经验");
		editor.findViewById(R.id.btn_editfosterage_submit).performClick();
		// The editor finishes with result code 3, the value the page starting it checks for.
		assertEquals(3, shadowOf(editor).getResultCode());
		assertEquals("二十年经验", shadowOf(editor).getResultIntent().getStringExtra("return_advantage"));
		assertEquals("我家有院子", shadowOf(editor).getResultIntent().getStringExtra("return_content"));
	}

	/**
	 * The application context from AppTestSupport, used for the cache folder and for starting the
	 * editor.
	 */
	private static android.content.Context app() {
		return AppTestSupport.app();
	}
}
