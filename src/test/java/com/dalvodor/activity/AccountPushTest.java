/*
 * Checks the background service that login starts by building it the way the system would. The
 * test takes the start intent from the tabs and creates the service with Robolectric. Pushes are
 * queued on the server beforehand, and the test watches the shadow NotificationManager and the
 * server's count of waiting pushes. It covers delivery, the receive switch, and destroying the
 * service.
 */
package com.dalvodor.activity;

import static com.dalvodor.activity.AppTestSupport.app;
import static com.dalvodor.activity.AppTestSupport.freshServer;
import static com.dalvodor.activity.AppTestSupport.loginAs;
import static com.dalvodor.activity.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dalvodor.data.StaticData;
import com.dalvodor.service.GetMessageService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.concurrent.Callable;

import standin.StandInServer;
import standin.StandInServer.User;

/** Pushes: the service that the login starts shows the user's pushes as notifications. */
@RunWith(RobolectricTestRunner.class)
public class AccountPushTest {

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
		// A second user's push must never reach 小明's notifications.
		server.addUser("13800000002", "小红", "secret2");
	}

	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** The service that the tabs started, created as the system would. */
	private ServiceController<GetMessageService> startedService(MainActivity tabs) {
		// Robolectric records the start without running it. The test checks the target class and
		// then creates the service from that exact intent.
		Intent started = shadowOf(tabs).getNextStartedService();
		assertEquals(GetMessageService.class.getName(), started.getComponent().getClassName());
		// Only creation runs, so whatever polling the test sees is set off by onCreate.
		return Robolectric.buildService(GetMessageService.class, started).create();
	}

	@Test
	public void aPushStoredForTheUserShowsAsANotification() throws Exception {
		server.account.addPush(user, "寄养订单", "您的订单已确认");
		// A push for the other user, which must not be shown.
		server.account.addPush(server.findUser("13800000002"), "别人的", "不给小明");
		startedService(loginAs("13800000001", "secret1"));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return notifications().size() > 0;
			}
		});
		// After the first notification appears, the short extra wait lets a wrongly delivered
		// second one show up before the count is checked.
		Thread.sleep(300);
		assertEquals(1, notifications().size());
		Notification n = notifications().getAllNotifications().get(0);
		assertEquals("寄养订单", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("您的订单已确认", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Tapping the notification leads to LoginActivity.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(LoginActivity.class.getName(), tap.getComponent().getClassName());
	}

	@Test
	public void withReceivingSwitchedOffNoPushIsFetched() throws Exception {
		// Setting the "notify_receive" preference to "0" turns receiving off before login.
		StaticData.setSPData(app(), "notify_receive", "0");
		server.account.addPush(user, "寄养订单", "您的订单已确认");
		startedService(loginAs("13800000001", "secret1"));
		// After waiting about eleven seconds, the test idles the main looper so posted work runs.
		// The push must still be waiting on the server, which shows it was never fetched.
		Thread.sleep(11000);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(0, notifications().size());
		assertEquals(1, server.account.waitingPushes(user));
	}

	@Test
	public void aStoppedServicePollsNoMore() throws Exception {
		server.account.addPush(user, "寄养订单", "您的订单已确认");
		// Destroying the service at once must stop any fetch, so the push is still waiting after
		// the delay.
		startedService(loginAs("13800000001", "secret1")).destroy();
		Thread.sleep(11000);
		assertEquals(1, server.account.waitingPushes(user));
	}
}
