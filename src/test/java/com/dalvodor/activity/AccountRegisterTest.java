/*
 * Walks registration and password reset from the login screen against a fresh server. The tests
 * type into fields, tap buttons and check the resulting toasts. SMS codes are read back from the
 * server, which makes the right code known and a wrong one easy to build. Each flow ends by
 * showing that the new account or password works on a later login.
 */
package com.dalvodor.activity;

import static com.dalvodor.activity.AccountSteps.tap;
import static com.dalvodor.activity.AccountSteps.tapAndOpen;
import static com.dalvodor.activity.AccountSteps.toastSays;
import static com.dalvodor.activity.AccountSteps.type;
import static com.dalvodor.activity.AccountSteps.waitFinished;
import static com.dalvodor.activity.AppTestSupport.freshServer;
import static com.dalvodor.activity.AppTestSupport.open;
import static com.dalvodor.activity.AppTestSupport.waitForStart;
import static com.dalvodor.activity.AppTestSupport.welcomeSeen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.dalvodor.data.StaticData;
import com.dalvodor.utils.UnicodeUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** Registering by SMS code, and resetting a forgotten password, from the login form. */
@RunWith(RobolectricTestRunner.class)
public class AccountRegisterTest {

	@After
	public void closeScreens() {
		AppTestSupport.closeScreens();
	}

	private StandInServer server;
	private LoginActivity login;

	@Before
	public void startApp() {
		server = freshServer();
		server.addUser("13800000001", "小明", "secret1");
		// welcomeSeen runs before the login screen is built in each test.
		welcomeSeen();
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	@Test
	public void registerWithTheSmsCodeThenTheNewAccountLogsIn() throws Exception {
		RegActivity reg = tapAndOpen(login, R.id.tv_login_reg);
		type(reg, R.id.et_phone, "13900000002");
		tap(reg, R.id.btn_get_code);
		toastSays("短信已下发，请注意查收");
		tap(reg, R.id.back_img); // leaving stops the countdown: the reopened form may ask again
		reg = tapAndOpen(login, R.id.tv_login_reg);
		type(reg, R.id.et_phone, "13800000001");
		tap(reg, R.id.btn_get_code);
		// A phone already held by a user is refused.
		toastSays("用户已存在，不能重复注册");

		type(reg, R.id.et_phone, "13900000002");
		tap(reg, R.id.btn_get_code);
		toastSays("短信已下发，请注意查收");
		// Reads the code the server recorded as sent to this phone.
		String code = server.account.lastSms("13900000002");
		assertNotNull(code);
		// Picks whichever of two codes differs from the real one, so this attempt is always wrong.
		type(reg, R.id.et_code, code.equals("123456") ? "654321" : "123456");
		tap(reg, R.id.btn_turn_next);
		toastSays("验证码不正确");

		type(reg, R.id.et_code, code);
		tap(reg, R.id.btn_turn_next);
		// waitForStart waits for the started activity, because checking the code goes through the
		// server.
		RegSecondActivity second = open(waitForStart(reg));
		type(second, R.id.et_user_name, "阿花");
		type(second, R.id.et_user_pwd, "flower&9");
		type(second, R.id.et_enter_pwd, "flower&9");
		tap(second, R.id.btn_submit);
		waitFinished(second);

		// the next start logs the new account in with what the registration saved
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Built with no input, the new login screen must start MainActivity with the saved
		// account. The account name is stored escaped and decoded here.
		Intent main = waitForStart(again);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("阿花", UnicodeUtil.unicodeToString(StaticData.user.getAccount()));
		assertEquals("13900000002", StaticData.user.getTelephone());
	}

	@Test
	public void resetAForgottenPasswordBySmsCode() throws Exception {
		ForgetPswActivity forget = tapAndOpen(login, R.id.tv_login_forget_pwd);
		type(forget, R.id.et_phone, "13800000009");
		tap(forget, R.id.btn_get_code);
		// Reset is refused for a phone with no account.
		toastSays("用户不存在");

		type(forget, R.id.et_phone, "13800000001");
		tap(forget, R.id.btn_get_code);
		toastSays("短信已下发，请注意查收");
		// The password fields appear only once a code has been sent.
		assertEquals(android.view.View.VISIBLE, forget.findViewById(R.id.ll_setting_psw).getVisibility());
		type(forget, R.id.et_code, server.account.lastSms("13800000001"));
		type(forget, R.id.et_psw1, "newpass7");
		type(forget, R.id.et_psw2, "newpass7");
		tap(forget, R.id.btn_turn_next);
		toastSays("密码重置成功，请记住新密码");
		waitFinished(forget);

		// On the same login screen, the old password now fails and the new one logs in.
		type(login, R.id.et_login_user_input, "13800000001");
		type(login, R.id.et_login_psw, "secret1");
		tap(login, R.id.btn_login);
		toastSays("用户名或密码错误");
		type(login, R.id.et_login_psw, "newpass7");
		tap(login, R.id.btn_login);
		assertEquals(MainActivity.class.getName(), waitForStart(login).getComponent().getClassName());
		assertNotEquals(null, StaticData.user);
	}
}
