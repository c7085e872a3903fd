/*
 * Static helpers shared by the account tests for driving screens the way a user would: typing into
 * and tapping views by id, reading text, waiting for a toast, and opening the screen a tap starts.
 * Every wait goes through AppTestSupport.waitFor, which runs the main looper until a condition
 * holds, so replies posted by the app's background threads are delivered before checks run.
 */
package com.dalvodor.activity;

import static com.dalvodor.activity.AppTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The steps the account tests share: typing, tapping, waiting for a toast or a screen. */
public class AccountSteps {

	/**
	 * Sets the text directly; no key events are sent.
	 */
	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	public static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Polls, because the toast often follows a server reply that is posted back to the main thread
	 * later.
	 */
	public static void toastSays(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Taps the view and opens the screen it starts. */
	public static <T extends Activity> T tapAndOpen(Activity a, int id) throws Exception {
		// Waits for the start because the tap may start the screen only after a reply arrives.
		tap(a, id);
		return AppTestSupport.open(AppTestSupport.waitForStart(a));
	}

	/** The "我的" tab of the tabs, shown. */
	public static View personalTab(MainActivity tabs) throws Exception {
		// The personal tab is the third child (index 2) of the tab bar; the looper is idled so its
		// content is attached before views are looked up.
		LinearLayout bar = (LinearLayout) tabs.findViewById(R.id.tab_widget);
		bar.getChildAt(2).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Returns the root view that holds one of the tab's entries, so callers can find any of
		// the tab's views through it.
		return tabs.findViewById(R.id.ll_setting_item_info).getRootView();
	}

	/** Waits until the activity has finished. */
	public static void waitFinished(final Activity a) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	/**
	 * Expects an explicit intent; an intent without a component fails here on getClassName.
	 */
	public static String component(Intent i) {
		return i.getComponent().getClassName();
	}
}
