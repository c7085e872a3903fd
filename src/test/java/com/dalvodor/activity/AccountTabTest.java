/*
 * Robolectric tests of the personal tab. Each test logs in through the login form with loginAs,
 * shows the tab with personalTab, then clicks entries and reads the intent the tabs activity
 * started or the dialog it showed. The fosterage entry depends on the membership and foster fields
 * of the stored user, which the tests change on the server before logging in again so that the app
 * reloads them.
 */
package com.dalvodor.activity;

import static com.dalvodor.activity.AccountSteps.component;
import static com.dalvodor.activity.AccountSteps.personalTab;
import static com.dalvodor.activity.AccountSteps.text;
import static com.dalvodor.activity.AccountSteps.toastSays;
import static com.dalvodor.activity.AppTestSupport.freshServer;
import static com.dalvodor.activity.AppTestSupport.loginAs;
import static com.dalvodor.activity.AppTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;
import standin.StandInServer.User;

/** The "我的" tab: its entries, and the fosterer entry that follows the membership. */
@RunWith(RobolectricTestRunner.class)
public class AccountTabTest {

	@After
	public void closeScreens() {
		AppTestSupport.closeScreens();
	}

	private StandInServer server;
	/**
	 * Kept so that tests can change the account's membership and foster fields before a login.
	 */
	private User user;

	@Before
	public void startApp() {
		server = freshServer();
		user = server.addUser("13800000001", "小明", "secret1");
	}

	@Test
	public void theTabOpensEachOfItsEntries() throws Exception {
		MainActivity tabs = loginAs("13800000001", "secret1");
		View tab = personalTab(tabs);
		assertEquals("个人中心", text(tab, R.id.title_tv));
		// Parallel arrays: clicking entries[i] must start screens[i].
		int[] entries = { R.id.ll_setting_item_info, R.id.ll_setting_item_wallet,
				R.id.ll_setting_item_openreduction, R.id.ll_setting_item_fosterageorder,
				R.id.ll_user_item_security, R.id.ll_user_item_setting };
		Class<?>[] screens = { UserInfoActivity.class, UserWalletActivity.class,
				OpenReductionActivity.class, MyFosterageOrderActivity.class,
				UserSecurityActivity.class, UserSettingActivity.class };
		for (int i = 0; i < entries.length; i++) {
			tab.findViewById(entries[i]).performClick();
			Intent next = shadowOf(tabs).getNextStartedActivity();
			assertEquals(screens[i].getName(), component(next));
			// Each screen is built from its intent and must not finish during setup.
			assertEquals(false, open(next).isFinishing());
		}
	}

	@Test
	public void aNonMemberIsOfferedMembershipInsteadOfTheFosterHome() throws Exception {
		MainActivity tabs = loginAs("13800000001", "secret1");
		View tab = personalTab(tabs);
		// A user added without changing vip is shown the open-membership entry.
		assertEquals(View.VISIBLE, tab.findViewById(R.id.ll_setting_item_openreduction).getVisibility());
		assertEquals("申请寄养", text(tab, R.id.tv_fp_foster));
		tab.findViewById(R.id.ll_setting_item_fosteragehome).performClick();
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals("您还没开通会员，是否开通？", text(offer.getWindow().getDecorView(), R.id.tv_dialog_con));
		// Confirming the dialog's left button starts the membership screen, and the null read
		// below proves it starts nothing else.
		offer.findViewById(R.id.btn_dialog_left).performClick();
		assertEquals(OpenReductionActivity.class.getName(), component(shadowOf(tabs).getNextStartedActivity()));
		assertNull(shadowOf(tabs).getNextStartedActivity());
	}

	@Test
	public void aMemberTheFosterEntryFollowsTheFosterState() throws Exception {
		// Setting vip to 0 makes the user a member here, which hides the open-membership entry.
		user.vip = 0;
		MainActivity tabs = loginAs("13800000001", "secret1");
		View tab = personalTab(tabs);
		assertEquals(View.GONE, tab.findViewById(R.id.ll_setting_item_openreduction).getVisibility());
		assertEquals("申请寄养", text(tab, R.id.tv_fp_foster));
		tab.findViewById(R.id.ll_setting_item_fosteragehome).performClick();
		// The dialog option with view id 1 leads to the application form, opened with type "2".
		ShadowDialog.getLatestDialog().findViewById(1).performClick();
		Intent form = shadowOf(tabs).getNextStartedActivity();
		assertEquals(ApplicationFormActivity.class.getName(), component(form));
		assertEquals("2", form.getExtras().getString("type"));

		// A stored application changes the label and turns the tap into a toast; a fresh login is
		// needed because this state is loaded at login.
		user.fosterPersonalApplication = 7;
		tab = personalTab(loginAs("13800000001", "secret1"));
		assertEquals("申请审核中", text(tab, R.id.tv_fp_foster));
		tab.findViewById(R.id.ll_setting_item_fosteragehome).performClick();
		toastSays("申请审核中");

		// With no application (-1) but a foster value set, the entry becomes the foster centre and
		// opens FosteragePersonalActivity.
		user.fosterPersonalApplication = -1;
		user.fosterPersonal = 3;
		tabs = loginAs("13800000001", "secret1");
		tab = personalTab(tabs);
		assertEquals("寄养中心", text(tab, R.id.tv_fp_foster));
		tab.findViewById(R.id.ll_setting_item_fosteragehome).performClick();
		assertEquals(FosteragePersonalActivity.class.getName(), component(shadowOf(tabs).getNextStartedActivity()));
	}
}
