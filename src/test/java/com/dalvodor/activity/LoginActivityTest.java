/*
 * Drives the login form under Robolectric against a fresh test server that holds one user and one
 * chat type. welcomeSeen runs first, so LoginActivity opens straight to the form. Each test types
 * into the fields and clicks the login button. It then reads the result from the latest toast,
 * from the intent the activity starts, or from the static fields in StaticData that the login
 * fills. Replies arrive asynchronously, so those checks poll through waitFor or waitForStart.
 * StaticData, HttpConnect.sessions and the saved preferences outlive a test, so startApp rebuilds
 * the server before each test and closeScreens runs after it.
 */
package com.dalvodor.activity;

import static com.dalvodor.activity.AppTestSupport.freshServer;
import static com.dalvodor.activity.AppTestSupport.open;
import static com.dalvodor.activity.AppTestSupport.waitFor;
import static com.dalvodor.activity.AppTestSupport.waitForStart;
import static com.dalvodor.activity.AppTestSupport.welcomeSeen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dalvodor.data.HttpConnect;
import com.dalvodor.data.StaticData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.StandInServer;

/** The login form, after the welcome pages were seen once. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	/**
	 * Runs after every test through the shared helper, so one test's screens do not reach the
	 * next.
	 */
	@After
	public void closeScreens() {
		AppTestSupport.closeScreens();
	}

	/**
	 * Replaced in startApp before each test, so users and chat types never carry over between
	 * tests.
	 */
	private StandInServer server;
	private LoginActivity login;

	/**
	 * The order matters: the user must exist and welcomeSeen must have run before the activity is
	 * built. The third test shows that building LoginActivity can already start a login with saved
	 * credentials.
	 */
	@Before
	public void startApp() {
		server = freshServer();
		server.addUser("13800000001", "小明", "secret1");
		server.addChatType("猫咪");
		welcomeSeen();
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/**
	 * Sets the text directly, with no focus change or key events.
	 */
	private void type(int id, String text) {
		((EditText) login.findViewById(id)).setText(text);
	}

	/**
	 * Polls rather than asserting once, because this toast follows a server reply; an immediate
	 * read would see the previous toast.
	 */
	private void toastSays(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void emptyFieldsAndWrongPasswordAreRefusedThenTheRightOneOpensTheTabs() throws Exception {
		// Both empty-field refusals are asserted at once, with no polling, so these checks must
		// finish before any request is sent.
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		type(R.id.et_login_user_input, "13800000001");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		type(R.id.et_login_psw, "wrong");
		// The wrong password is refused only after a round trip, so its toast is polled.
		login.findViewById(R.id.btn_login).performClick();
		toastSays("用户名或密码错误");

		type(R.id.et_login_psw, "secret1");
		login.findViewById(R.id.btn_login).performClick();
		Intent main = waitForStart(login);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// The account comes back escaped, so it is decoded before it is compared with the name
		// given to addUser.
		assertEquals("小明", com.dalvodor.utils.UnicodeUtil.unicodeToString(StaticData.user.getAccount()));
		// These fields are filled after the tabs intent is already started, so they are polled
		// before the concern arrays are read.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return StaticData.postTypeListAdd != null && StaticData.id != 0;
			}
		});
		// The chat type added in startApp becomes the first entry of all_concern.
		assertEquals("猫咪", StaticData.all_concern[0]);
		assertEquals(0, StaticData.my_concern.length); // follows no topic: no entry, not one null
		assertEquals(1, StaticData.vip); // not a member

		// The tab bar's three children carry these labels in this order.
		MainActivity tabs = open(main);
		LinearLayout bar = (LinearLayout) tabs.findViewById(R.id.tab_widget);
		assertEquals(3, bar.getChildCount());
		String[] labels = { "寄养", "论坛", "我的" };
		for (int i = 0; i < 3; i++) {
			CheckedTextView item = (CheckedTextView) bar.getChildAt(i).findViewById(R.id.item_name);
			assertEquals(labels[i], item.getText().toString());
		}
		// Clicking the third tab checks it and unchecks the first, so only one tab item is checked
		// at a time.
		bar.getChildAt(2).performClick();
		assertEquals(true, ((CheckedTextView) bar.getChildAt(2).findViewById(R.id.item_name)).isChecked());
		assertEquals(false, ((CheckedTextView) bar.getChildAt(0).findViewById(R.id.item_name)).isChecked());
	}

	@Test
	public void theNextStartLogsInByItselfWithTheSavedUser() throws Exception {
		type(R.id.et_login_user_input, "13800000001");
		type(R.id.et_login_psw, "secret1");
		login.findViewById(R.id.btn_login).performClick();
		waitForStart(login);

		// Clearing the session and the user imitates a fresh start, so the login that follows can
		// only come from the saved preferences.
		HttpConnect.sessions = "";
		StaticData.user = null;
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The name field is refilled from the saved username before any click.
		assertEquals("13800000001", ((EditText) again.findViewById(R.id.et_login_user_input)).getText().toString());
		Intent main = waitForStart(again);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("13800000001", StaticData.user.getTelephone());
	}

	@Test
	public void aStartWithAWrongSavedPasswordTriesAgainOnlyUntilTheUserLogsIn() throws Exception {
		// Saves a stale password by hand, as if an earlier login had stored it.
		StaticData.setSPData(login, "username", "13800000001");
		StaticData.setSPData(login, "userpsw", "old1");
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		toastSays("用户名或密码错误"); // the start's own login waits to try again
		((EditText) again.findViewById(R.id.et_login_psw)).setText("secret1");
		again.findViewById(R.id.btn_login).performClick();
		waitForStart(again);

		// the waiting login ends without a second login: the tabs open once
		AppTestSupport.waitForLoginThreads();
		// The main looper is idled after the login threads end, so anything they posted runs.
		// After the start that waitForStart returned, no further started activity means the tabs
		// opened only once.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void theClearButtonEmptiesBothFields() {
		type(R.id.et_login_user_input, "13800000001");
		type(R.id.et_login_psw, "secret1");
		// One clear button empties both the user name and the password.
		login.findViewById(R.id.ib_et_clear).performClick();
		assertEquals("", ((EditText) login.findViewById(R.id.et_login_user_input)).getText().toString());
		assertEquals("", ((EditText) login.findViewById(R.id.et_login_psw)).getText().toString());
	}
}
