/*
 * Robolectric tests of the settings screen reached from the personal tab. Each test logs in
 * through the real login form, opens the screen from the intent the tab starts, taps entries and
 * checks the outcome in toasts, dialogs, shared preferences and what the StandInServer recorded.
 * startApp resets the server and the app's static state before every test, and closeScreens tears
 * the screens down afterwards so that their threads cannot post into the next test. Screens are
 * never started by the system here: each started intent is read from the starting activity's
 * shadow and built with open.
 */
package com.dalvodor.activity;

import static com.dalvodor.activity.AccountSteps.component;
import static com.dalvodor.activity.AccountSteps.personalTab;
import static com.dalvodor.activity.AccountSteps.tap;
import static com.dalvodor.activity.AccountSteps.tapAndOpen;
import static com.dalvodor.activity.AccountSteps.text;
import static com.dalvodor.activity.AccountSteps.toastSays;
import static com.dalvodor.activity.AccountSteps.type;
import static com.dalvodor.activity.AppTestSupport.app;
import static com.dalvodor.activity.AppTestSupport.freshServer;
import static com.dalvodor.activity.AppTestSupport.loginAs;
import static com.dalvodor.activity.AppTestSupport.open;
import static com.dalvodor.activity.AppTestSupport.waitFor;
import static com.dalvodor.activity.AppTestSupport.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ImageView;

import com.dalvodor.data.StaticData;
import com.dalvodor.utils.UnicodeUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import standin.AccountCalls.Suggestion;
import standin.StandInServer;

/** The settings centre, reached through the "我的" tab. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

	@After
	public void closeScreens() {
		AppTestSupport.closeScreens();
	}

	/**
	 * Replaced in every startApp; tests change server.account between taps to alter what the app's
	 * next request receives.
	 */
	private StandInServer server;

	@Before
	public void startApp() {
		server = freshServer();
		// The only account the tests log in as; openSettings and the logout test use these exact
		// credentials.
		server.addUser("13800000001", "小明", "secret1");
	}

	/**
	 * Reads the started intent at once, without waiting, because the tap starts the settings
	 * screen synchronously; if it started nothing, open would fail on the null intent.
	 */
	private UserSettingActivity openSettings() throws Exception {
		MainActivity tabs = loginAs("13800000001", "secret1");
		personalTab(tabs).findViewById(R.id.ll_user_item_setting).performClick();
		return open(shadowOf(tabs).getNextStartedActivity());
	}

	@Test
	public void checkForAnUpdate() throws Exception {
		UserSettingActivity settings = openSettings();
		tap(settings, R.id.ll_setting_version);
		// With no version offered yet, the check ends in this toast rather than in a new screen.
		toastSays("已是最新版本!");

		// Offering a version makes the same tap start SettingUpdateActivity; the features string
		// "更快|更稳" is expected to come back as two lines, "更快\n更稳".
		server.account.offerVersion(5, "1.2.0", "8.5M", "2026-12-01", "更快|更稳",
				"http://www.app-host.example/download/app-1.2.0.apk");
		tap(settings, R.id.ll_setting_version);
		SettingUpdateActivity update = open(waitForStart(settings));
		assertEquals("V1.2.0正式发布！", text(update.getWindow().getDecorView(), R.id.tv_update_version));
		assertEquals("安装包大小 : 8.5M", text(update.getWindow().getDecorView(), R.id.tv_update_size));
		assertEquals("更快\n更稳", text(update.getWindow().getDecorView(), R.id.tv_update_feature));

		// an offer without its download address: the page closes, no download button to crash on
		server.account.offerVersion(5, "1.2.0", "8.5M", "2026-12-01", "更快", null);
		tap(settings, R.id.ll_setting_version);
		// The update screen is still created from the intent, but it finishes itself during setup
		// when the offer has no download address.
		assertTrue(open(waitForStart(settings)).isFinishing());
	}

	@Test
	public void theNotificationSwitchesAreKept() throws Exception {
		UserSettingActivity settings = openSettings();
		SettingNotifyActivity notify = tapAndOpen(settings, R.id.ll_user_item_notify);
		// Two taps flip the sound and receive switches; vibrate is never tapped and keeps "1", so
		// the stored values show which switches were written.
		tap(notify, R.id.ll_notify_sound);
		tap(notify, R.id.ll_notify_receive);
		assertEquals("0", StaticData.getSPData(app(), "notify_sound"));
		assertEquals("1", StaticData.getSPData(app(), "notify_vibrate"));

		// A new instance must read the switches back from storage, so these drawables prove the
		// taps were persisted and not only shown.
		SettingNotifyActivity again = tapAndOpen(settings, R.id.ll_user_item_notify);
		assertEquals(R.drawable.btn_switch_off, switchOf(again, R.id.iv_notify_sound));
		assertEquals(R.drawable.btn_switch_on, switchOf(again, R.id.iv_notify_vibrate));
		assertEquals(R.drawable.btn_switch_off, switchOf(again, R.id.iv_notify_receive));
	}

	/**
	 * Compares switch states by the drawable resource the image was created from, which the
	 * Robolectric shadow records.
	 */
	private static int switchOf(SettingNotifyActivity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void sendFeedback() throws Exception {
		SettingSuggestActivity suggest = tapAndOpen(openSettings(), R.id.ll_setting_suggest);
		// Submitting with nothing filled gives the title toast first; only once a title is typed
		// does the content toast appear, so the checks follow that order.
		tap(suggest, R.id.btn_suggest_submit);
		assertEquals("请输入标题，简单概括一下吧", ShadowToast.getTextOfLatestToast());
		type(suggest, R.id.et_suggest_title, "闪退");
		tap(suggest, R.id.btn_suggest_submit);
		assertEquals("请输入你要反馈的内容", ShadowToast.getTextOfLatestToast());

		tap(suggest, R.id.ll_suggest_class);
		// Clicks the option whose view id is 1 in the category dialog; the assertion on s.type
		// below ties that choice to 意见建议.
		ShadowDialog.getLatestDialog().findViewById(1).performClick();
		type(suggest, R.id.et_suggest_con, "打开相册时退出");
		tap(suggest, R.id.btn_suggest_submit);
		// The submission runs on the app's threads, so the test waits until the server has stored
		// exactly one suggestion.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return server.account.suggestions.size() == 1;
			}
		});
		Suggestion s = server.account.suggestions.get(0);
		// The server receives the fields Unicode-escaped, so each is converted back before
		// comparing.
		assertEquals("意见建议", UnicodeUtil.unicodeToString(s.type));
		assertEquals("闪退", UnicodeUtil.unicodeToString(s.title));
		assertEquals("打开相册时退出", UnicodeUtil.unicodeToString(s.content));
	}

	@Test
	public void theAboutPageOpensItsTwoLinks() throws Exception {
		SettingAboutActivity about = tapAndOpen(openSettings(), R.id.ll_setting_about);
		assertEquals("V1.1.0", text(about.getWindow().getDecorView(), R.id.tv_about_version));
		tap(about, R.id.tv_about_serve);
		// Each link tap starts WebViewActivity with a "url" extra; getNextStartedActivity consumes
		// intents in order, so each read returns the intent of the tap just before it.
		Intent serve = shadowOf(about).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), component(serve));
		assertEquals("http://www.forum-app.example/protocol.html", serve.getStringExtra("url"));
		tap(about, R.id.tv_about_privacy);
		Intent privacy = shadowOf(about).getNextStartedActivity();
		assertEquals("http://www.forum-app.example/privacy.html", privacy.getStringExtra("url"));
		// Building the web screen from the privacy intent checks that it starts from that extra.
		open(privacy);
	}

	@Test
	public void shareShowsWhatWouldBeShared() throws Exception {
		UserSettingActivity settings = openSettings();
		tap(settings, R.id.ll_setting_shard);
		// Sharing shows an AlertDialog holding the title and the link text instead of starting
		// another screen.
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shown.isShowing());
		assertEquals("分享: 注册即返现金", shadowOf(shown).getTitle().toString());
		assertTrue(shadowOf(shown).getMessage().toString().contains("http://www.app-host.example/m/"));
	}

	@Test
	public void clearTheCache() throws Exception {
		// A 20 KB file is written before settings opens, so there is something in the cache dir
		// for the clean step to delete.
		File dir = new File(StaticData.getCacheDir());
		dir.mkdirs();
		File cached = new File(dir, "i3_cached.jpg");
		FileOutputStream out = new FileOutputStream(cached);
		out.write(new byte[20 * 1024]);
		out.close();
		UserSettingActivity settings = openSettings();
		tap(settings, R.id.ll_setting_clean);
		// The dialog's left button confirms; afterwards the file is gone and the shown amount
		// reads "0.00M".
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_left).performClick();
		assertEquals("缓存清除完成", ShadowToast.getTextOfLatestToast());
		assertFalse(cached.exists());
		assertEquals("0.00M", text(settings.getWindow().getDecorView(), R.id.user_setting_clean_amount));
	}

	@Test
	public void logOutBackToTheLoginFormWithTheSessionCleared() throws Exception {
		// Logs in by hand instead of with loginAs, because the test needs the LoginActivity and
		// the intent it started in order to hand results back up the chain.
		AppTestSupport.welcomeSeen();
		LoginActivity login = org.robolectric.Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_login_user_input, "13800000001");
		type(login, R.id.et_login_psw, "secret1");
		tap(login, R.id.btn_login);
		Intent mainIntent = waitForStart(login);
		MainActivity tabs = open(mainIntent);
		personalTab(tabs).findViewById(R.id.ll_user_item_setting).performClick();
		Intent settingsIntent = shadowOf(tabs).getNextStartedActivity();
		UserSettingActivity settings = open(settingsIntent);

		// An avatar bitmap is set in the static field so the test can check that logging out
		// clears it.
		UserInfoLogoActivity.userLogoBm = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
		tap(settings, R.id.btn_logout);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_left).performClick();
		assertTrue(settings.isFinishing());
		// Robolectric does not pass results between activities by itself: the settings result goes
		// to the tabs, then the tabs' result goes to the login screen, as the system would on
		// finishing each.
		shadowOf(tabs).receiveResult(settingsIntent, shadowOf(settings).getResultCode(),
				shadowOf(settings).getResultIntent());
		assertTrue(tabs.isFinishing());
		shadowOf(login).receiveResult(mainIntent, shadowOf(tabs).getResultCode(), shadowOf(tabs).getResultIntent());
		// The login form stays open to receive the user, while the stored password is cleared.
		assertFalse(login.isFinishing());
		assertEquals("", StaticData.getSPData(app(), "userpsw"));
		// The session is cleared on the app's threads, so the test waits for it before checking
		// the password field.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return com.dalvodor.data.HttpConnect.sessions.isEmpty();
			}
		});
		assertEquals("", com.dalvodor.data.HttpConnect.psw);
		assertEquals(null, UserInfoLogoActivity.userLogoBm); // the avatar set in this session
		// The phone number remains in the login field after logout.
		assertEquals("13800000001", ((android.widget.EditText) login.findViewById(R.id.et_login_user_input)).getText().toString());
	}
}
