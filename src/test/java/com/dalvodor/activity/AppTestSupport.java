/*
 * Shared test plumbing: resetting the StandInServer and the app's static fields, logging in
 * through the real form, opening started screens, and waiting for work the app's threads post back
 * to the main looper. Activity lifecycle callbacks record every screen a test creates, and
 * closeScreens pauses, stops and destroys them afterwards, then joins any login threads, so that
 * nothing from one test runs in the next. freshServer must be called first in each test, since it
 * also installs the screen tracking.
 */
package com.dalvodor.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dalvodor.data.HttpConnect;
import com.dalvodor.data.StaticData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

/** Shared steps of the tests: the stand-in server, a clean app state, waiting on the app's threads. */
public class AppTestSupport {

	/**
	 * Filled and emptied by the lifecycle callbacks; closeScreens closes what is left.
	 */
	private static final List<Activity> screens = new ArrayList<Activity>();
	/**
	 * The application the callbacks were registered on, so they are registered once per
	 * application object.
	 */
	private static Application tracked;

	/** The stand-in with nothing stored, and the app's process-wide state as at a fresh start. */
	public static StandInServer freshServer() {
		trackScreens();
		StandInServer server = StandInServer.start();
		server.reset();
		// These static fields hold the session and user across screens and would otherwise keep a
		// login from an earlier test.
		HttpConnect.sessions = "";
		HttpConnect.psw = "";
		StaticData.user = null;
		StaticData.vip = 0;
		StaticData.id = 0;
		StaticData.fosterPersonal = 0;
		StaticData.fosterPersonalApplication = 0;
		StaticData.postTypeListAll = null;
		StaticData.postTypeListMy = null;
		StaticData.postTypeListAdd = null;
		StaticData.all_concern = null;
		return server;
	}

	/** Marks the welcome pages as seen, so that the login form comes first. */
	public static void welcomeSeen() {
		StaticData.setSPData(RuntimeEnvironment.getApplication(), "first_start", "4");
	}

	/** Runs the main looper until the condition holds (the app works on threads that post back). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Gives up after 15 s; each pass runs every queued main-thread task before testing the
		// condition, then sleeps 20 ms so background threads can post.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached in time");
			}
			Thread.sleep(20);
		}
	}

	/** Waits for the activity to start the next screen and returns its intent. */
	public static Intent waitForStart(final Activity activity) throws Exception {
		// A one-element array lets the anonymous Callable hand the intent out, since captured
		// locals must be final.
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				next[0] = shadowOf(activity).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** Starts the screen that an intent names, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) throws Exception {
		// Loads the class named by the intent's component; the caller's T decides the return type,
		// so a wrong T fails only at the caller's cast.
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		// setup takes the activity through create, start and resume, with the intent as its
		// starting intent.
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		return c.get();
	}

	/**
	 * Logs the stored user in through the login form, as a user does after the welcome pages,
	 * and opens the tabs that the login starts. The user's membership and categories are loaded
	 * when it returns.
	 */
	public static MainActivity loginAs(String user, String password) throws Exception {
		welcomeSeen();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((android.widget.EditText) login.findViewById(R.id.et_login_user_input)).setText(user);
		((android.widget.EditText) login.findViewById(R.id.et_login_psw)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		// The tabs are started before the login has finished loading the user, so the test waits
		// until the id and the category list are both set.
		Intent main = waitForStart(login);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return StaticData.id != 0 && StaticData.postTypeListAdd != null;
			}
		});
		return open(main);
	}

	/** Notes each screen the test creates, so that closeScreens() can close it. */
	private static void trackScreens() {
		// Callbacks are already registered on this application, and re-registering would record
		// each screen twice.
		if (tracked == RuntimeEnvironment.getApplication()) {
			return;
		}
		tracked = RuntimeEnvironment.getApplication();
		screens.clear();
		tracked.registerActivityLifecycleCallbacks(
				new Application.ActivityLifecycleCallbacks() {
					public void onActivityCreated(Activity a, Bundle b) {
						screens.add(a);
					}

					public void onActivityDestroyed(Activity a) {
						screens.remove(a);
					}

					public void onActivityStarted(Activity a) {
					}

					public void onActivityResumed(Activity a) {
					}

					public void onActivityPaused(Activity a) {
					}

					public void onActivityStopped(Activity a) {
					}

					public void onActivitySaveInstanceState(Activity a, Bundle b) {
					}
				});
	}

	/**
	 * Stops and destroys the screens the test left open, as leaving them does: their timers and
	 * pollers stop there, instead of posting into the next test.
	 */
	public static void closeScreens() {
		Instrumentation ins = InstrumentationRegistry.getInstrumentation();
		List<Activity> open = new ArrayList<Activity>(screens);
		// Closes newest first, the reverse of creation order.
		for (int i = open.size() - 1; i >= 0; i--) {
			Activity a = open.get(i);
			try {
				// Pausing a screen that is not resumed throws, and the screen is still stopped and
				// destroyed below.
				ins.callActivityOnPause(a);
			} catch (RuntimeException e) {
				// not resumed
			}
			try {
				ins.callActivityOnStop(a);
				ins.callActivityOnDestroy(a);
			} catch (RuntimeException e) {
				// already stopped or destroyed
			}
			try {
				// as the system does on destroy: a late reply of the app's threads then lays out
				// no window of this screen in the next test
				a.getWindowManager().removeViewImmediate(a.getWindow().getDecorView());
			} catch (RuntimeException e) {
				// never shown
			}
		}
		screens.clear();
		shadowOf(Looper.getMainLooper()).idle();
		// a login still running (the start's own login waits 3 s to try again) would set the user
		// and write to the main thread in the next test: it ends here, and its reply is dropped
		// with this test's main thread
		waitForLoginThreads();
	}

	/** Waits until the login screen's threads have ended. */
	public static void waitForLoginThreads() {
		// Finds any thread running code of a LoginActivity inner class and joins it for up to 10
		// s, then moves on to the next thread.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement f : t.getStackTrace()) {
				if (f.getClassName().startsWith(LoginActivity.class.getName() + "$")) {
					try {
						t.join(10000);
					} catch (InterruptedException e) {
						// Restores the interrupt flag so the caller can still see it.
						Thread.currentThread().interrupt();
					}
					break;
				}
			}
		}
	}

	public static Context app() {
		return RuntimeEnvironment.getApplication();
	}
}
