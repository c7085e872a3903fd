/*
 * Exercises the account-and-security screens: changing the password and unbinding then rebinding
 * the phone. Each test logs in, opens the security row from the personal tab, and goes through the
 * screens with taps and typed values. It then checks the server's user record, the app's
 * StaticData.user, and a later login. Clearing HttpConnect.sessions imitates a lost session, so
 * the app has to log in again.
 */
package com.dalvodor.activity;

import static com.dalvodor.activity.AccountSteps.personalTab;
import static com.dalvodor.activity.AccountSteps.tap;
import static com.dalvodor.activity.AccountSteps.tapAndOpen;
import static com.dalvodor.activity.AccountSteps.text;
import static com.dalvodor.activity.AccountSteps.toastSays;
import static com.dalvodor.activity.AccountSteps.type;
import static com.dalvodor.activity.AccountSteps.waitFinished;
import static com.dalvodor.activity.AppTestSupport.freshServer;
import static com.dalvodor.activity.AppTestSupport.loginAs;
import static com.dalvodor.activity.AppTestSupport.open;
import static com.dalvodor.activity.AppTestSupport.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.dalvodor.data.HttpConnect;
import com.dalvodor.data.StaticData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import standin.StandInServer.User;

/** Account and security (账号与安全): the password, and the phone by SMS codes. */
@RunWith(RobolectricTestRunner.class)
public class AccountSecurityTest {

	@After
	public void closeScreens() {
		AppTestSupport.closeScreens();
	}

	private StandInServer server;
	private User user;

	@Before
	public void startApp() {
		server = freshServer();
		user = server.addUser("13800000001", "小明", "secret1");
		// The second user's phone is needed to show that binding a taken number fails.
		server.addUser("13800000002", "小红", "secret2");
	}

	private UserSecurityActivity openSecurity() throws Exception {
		return openSecurity("13800000001");
	}

	/**
	 * Always logs in with secret1. The login may be a phone or, once the phone is gone, the name.
	 */
	private UserSecurityActivity openSecurity(String login) throws Exception {
		MainActivity tabs = loginAs(login, "secret1");
		personalTab(tabs).findViewById(R.id.ll_user_item_security).performClick();
		return open(shadowOf(tabs).getNextStartedActivity());
	}

	@Test
	public void changeThePassword() throws Exception {
		SettingPswActivity psw = tapAndOpen(openSecurity(), R.id.ll_setting_changepsw);
		type(psw, R.id.et_psw_old, "wrong1");
		type(psw, R.id.et_psw_new, "better2");
		type(psw, R.id.et_psw_confirm, "better2");
		tap(psw, R.id.btn_submit);
		// A wrong old password is refused before anything changes.
		toastSays("原密码错误！");
		type(psw, R.id.et_psw_old, "secret1");
		tap(psw, R.id.btn_submit);
		toastSays("密码修改成功，请记住新密码");
		// the session is lost: the app logs in again by itself, with the new password
		HttpConnect.sessions = "";
		type(psw, R.id.et_psw_old, "better2");
		type(psw, R.id.et_psw_new, "better3");
		type(psw, R.id.et_psw_confirm, "better3");
		// The same success toast is expected again, so the old toasts are cleared so that only a
		// fresh one can match.
		ShadowToast.reset();
		tap(psw, R.id.btn_submit);
		toastSays("密码修改成功，请记住新密码");

		// Logging in with better3 proves the second change, made after relogin, reached the
		// server.
		HttpConnect.sessions = "";
		loginAs("13800000001", "better3");
		assertEquals("13800000001", StaticData.user.getTelephone());
	}

	@Test
	public void unbindThePhoneAndBindANewOne() throws Exception {
		SettingBindPhoneActivity bind = tapAndOpen(openSecurity(), R.id.ll_setting_bind);
		// The screen shows the phone currently bound.
		assertEquals("13800000001", text(bind.getWindow().getDecorView(), R.id.tv_bind_phone));
		tap(bind, R.id.btn_get_code);
		toastSays("短信已下发，请注意查收");
		type(bind, R.id.et_code, server.account.lastSms("13800000001"));
		tap(bind, R.id.btn_unbind);
		toastSays("解绑成功，请重新绑定手机");
		// Unbinding leaves the server's phone as an empty string.
		assertEquals("", user.telephone);

		// A successful unbind goes straight on to the rebind screen.
		SettingRebindPhoneActivity rebind = open(waitForStart(bind));
		type(rebind, R.id.et_phone, "13900000003");
		tap(rebind, R.id.btn_get_code);
		toastSays("短信已下发，请注意查收");
		tap(rebind, R.id.back_img); // leaving stops the countdown: the next visit may ask again

		HttpConnect.sessions = "";
		bind = tapAndOpen(openSecurity("小明"), R.id.ll_setting_bind); // no phone: binding opens
		// The binding screen opens rebind again, because the user now has no phone.
		rebind = open(waitForStart(bind));
		type(rebind, R.id.et_phone, "13800000002");
		tap(rebind, R.id.btn_get_code);
		toastSays("短信下发失败"); // another user's phone
		type(rebind, R.id.et_phone, "13900000003");
		tap(rebind, R.id.btn_get_code);
		toastSays("短信已下发，请注意查收");
		type(rebind, R.id.et_code, server.account.lastSms("13900000003"));
		tap(rebind, R.id.btn_turn_next);
		toastSays("绑定成功");
		waitFinished(rebind);
		assertEquals("13900000003", user.telephone);
		// Both the server record and the app's copy of the user hold the new phone.
		assertEquals("13900000003", StaticData.user.getTelephone());

		HttpConnect.sessions = "";
		// The new phone works as a login with the unchanged password.
		loginAs("13900000003", "secret1");
		assertEquals("13900000003", StaticData.user.getTelephone());
	}
}
