/*
 * Opens the love-station screens straight from intents and checks them against a fresh test
 * server. The station test counts banner pages and list rows, then calls onLoadMore and onRefresh
 * directly. After each call it advances the main looper's clock two seconds so their delayed work
 * runs. The sign-up test walks the form through its refusals: missing fields, missing photo, then
 * unequal passwords. It answers the camera intent by hand and finally reads back the organization
 * record and image the server stored.
 */
package com.dalvodor.activity;

import static com.dalvodor.activity.AppTestSupport.app;
import static com.dalvodor.activity.AppTestSupport.freshServer;
import static com.dalvodor.activity.AppTestSupport.loginAs;
import static com.dalvodor.activity.AppTestSupport.open;
import static com.dalvodor.activity.AppTestSupport.waitFor;
import static com.dalvodor.activity.AppTestSupport.waitForStart;
import static com.dalvodor.activity.FosterageTestSupport.choose;
import static com.dalvodor.activity.FosterageTestSupport.row;
import static com.dalvodor.activity.FosterageTestSupport.rows;
import static com.dalvodor.activity.FosterageTestSupport.text;
import static com.dalvodor.activity.FosterageTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;

import com.dalvodor.view.XListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import standin.FosterCalls;
import standin.StandInServer;

/** The love station's pages, which nothing in the app starts: started as their code expects. */
@RunWith(RobolectricTestRunner.class)
public class LoveStationTest {

	/**
	 * Runs after every test through the shared helper, so one test's screens do not reach the
	 * next.
	 */
	@After
	public void closeScreens() {
		AppTestSupport.closeScreens();
	}

	private StandInServer server;

	/**
	 * Only the station test logs in, and this user is the one it uses; the sign-up screen works
	 * without a login.
	 */
	@Before
	public void store() {
		server = freshServer();
		server.addUser("13800000001", "小明", "secret1");
	}


	@Test
	public void theLoveStationShowsItsBannerAndRowsAndRefreshesAndLoadsMore() throws Exception {
		MainActivity tabs = loginAs("13800000001", "secret1");
		// The tabs activity only serves as the context for the intent, after loginAs has set up
		// the session.
		LoveStationActivity station = open(new Intent(tabs, LoveStationActivity.class));
		ViewPager banner = (ViewPager) station.findViewById(R.id.vp_love);
		assertEquals(5, banner.getAdapter().getCount());
		XListView list = (XListView) station.findViewById(R.id.list_love);
		// The first page gives three rows.
		assertEquals(3, rows(list));
		assertEquals("宠物狗", text(row(list, 0), R.id.tv_invitation_title));
		assertEquals("李四", text(row(list, 1), R.id.tv_username));

		station.onLoadMore();
		// idleFor moves the paused looper's clock forward, so callbacks posted with a delay by the
		// load run before rows are counted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Loading more appends a second page (3 + 3 = 6), while refreshing replaces the list with
		// the first page again.
		assertEquals(6, rows(list));
		station.onRefresh();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(3, rows(list));
	}

	@Test
	public void theSignUpRefusesAnIncompleteFormAndSendsTheFilledFormWithItsPicture() throws Exception {
		// Started from the application context, without logging in.
		RegStationActivity reg = open(new Intent(app(), RegStationActivity.class));
		reg.findViewById(R.id.btn_reg_submit).performClick();
		waitForToast("请填写完整信息");
		((EditText) reg.findViewById(R.id.et_reg_username)).setText("爱心救助站");
		((EditText) reg.findViewById(R.id.et_reg_psw)).setText("pw123456");
		((EditText) reg.findViewById(R.id.et_reg_psw_2)).setText("pw654321");
		((EditText) reg.findViewById(R.id.et_reg_phone)).setText("13800000009");
		((EditText) reg.findViewById(R.id.et_reg_id)).setText("110101199001011234");
		reg.findViewById(R.id.ll_reg_class).performClick();
		// Choosing index 1 in the class dialog shows its label in the form and is later stored as
		// type 1 on the organization.
		choose(1);
		assertEquals("营业执照", text(reg.findViewById(android.R.id.content), R.id.tv_reg_class));
		// Cleared so that the next wait cannot match the toast left by the first refused submit,
		// which has the same text.
		ShadowToast.reset();
		reg.findViewById(R.id.btn_reg_submit).performClick();
		waitForToast("请填写完整信息"); // no photo yet

		// the licence photographed
		reg.findViewById(R.id.iv_reg_photo).performClick();
		// Choosing index 1 in the photo dialog starts the camera. The result is supplied by hand:
		// RESULT_OK with a small bitmap under the "data" extra.
		choose(1);
		Intent camera = waitForStart(reg);
		Bitmap shot = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		shadowOf(reg).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", shot));
		reg.findViewById(R.id.btn_reg_submit).performClick();
		// The password comparison is reached only once every field and the photo are present.
		waitForToast("密码与确认密码不一致");
		((EditText) reg.findViewById(R.id.et_reg_psw_2)).setText("pw123456");
		reg.findViewById(R.id.btn_reg_submit).performClick();
		// Waits until the server holds exactly one image and one organization, so the upload is
		// complete before the fields are read.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return server.foster.organizationImages.size() == 1 && server.foster.organizations.size() == 1;
			}
		});
		FosterCalls.Organization station = server.foster.organizations.get(0);
		assertEquals("爱心救助站", station.account);
		assertEquals("pw123456", station.password);
		assertEquals("13800000009", station.tel);
		assertEquals(1, station.type);
		assertEquals("110101199001011234", station.identity);
		// The stored image is named with a .png suffix, and the organization points to it by that
		// same name.
		assertEquals(true, station.imageName.endsWith(".png"));
		assertEquals(true, server.foster.organizationImages.containsKey(station.imageName));
	}
}
