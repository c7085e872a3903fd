/*
 * Static helpers the fosterage tests share. fixAt puts a location into a system property for the
 * app's location code to read; the list helpers count and lay out rows while skipping an
 * XListView's header and footer; the wait helpers turn view texts, row counts, toasts and dialogs
 * into conditions for AppTestSupport.waitFor; choose and confirm tap into the latest dialog. They
 * keep no state and read the views anew on each call.
 */
package com.dalvodor.activity;

import static com.dalvodor.activity.AppTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Steps the fosterage tests share: the location fix, lists, dialogs and toasts. */
public class FosterageTestSupport {

	/** Where the location stand-in puts the device. */
	public static void fixAt(double latitude, double longitude, String province, String city, String district,
			String street) {
		// The six values are joined by commas in this order: latitude, longitude, province, city,
		// district, street; tests clear the property to make the next location request fail.
		System.setProperty("baidu.location.fix",
				latitude + "," + longitude + "," + province + "," + city + "," + district + "," + street);
	}

	/** Shows the "我的" tab (the tab bar's third child) and taps one of its entries; returns the tab. */
	public static View tapInPersonalTab(MainActivity tabs, int entry) throws Exception {
		// Returns the personal tab so that callers can read its texts after the tap.
		View tab = AccountSteps.personalTab(tabs);
		tab.findViewById(entry).performClick();
		return tab;
	}

	/** Opens the screen that an entry of the "我的" tab starts, as the system would. */
	public static <T extends Activity> T openFromPersonalTab(MainActivity tabs, int entry) throws Exception {
		tapInPersonalTab(tabs, entry);
		// getNextStartedActivity takes the oldest start still queued, so a start left over from
		// earlier would be opened instead; FostererTest empties the queue first where that
		// matters.
		return AppTestSupport.open(shadowOf(tabs).getNextStartedActivity());
	}

	/** The rows of a list (an XListView has a header and a footer). */
	public static int rows(ListView list) {
		// A list with no adapter yet counts as empty, so waitForRows keeps polling instead of
		// failing.
		if (list.getAdapter() == null) {
			return 0;
		}
		// The adapter's count includes the header and footer views; for example a count of 7 with
		// one header and one footer gives 5 rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The view of a row, laid out by the list's adapter. */
	public static View row(ListView list, int index) {
		// The index is shifted past the headers; passing null as the recycled view makes the
		// adapter build a new view each call; an index equal to rows(list) gives the first footer.
		return list.getAdapter().getView(index + list.getHeaderViewsCount(), null, list);
	}

	/** Lets the app's threads still under way post their replies, and runs them. */
	public static void settle() throws Exception {
		// The sleep gives the app's background threads time to finish; idle() then runs whatever
		// they posted to the main thread.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String text(View parent, int id) {
		// The id must name a TextView under parent; anything else ends in an exception.
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	public static void waitForRows(final ListView list, final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows(list) == count;
			}
		});
	}

	public static void waitForText(final View parent, final int id, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(text(parent, id));
			}
		});
	}

	public static void waitForToast(final String text) throws Exception {
		try {
			waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return text.equals(ShadowToast.getTextOfLatestToast());
				}
			});
		} catch (AssertionError e) {
			// A failed wait is rethrown with the expected text and the latest toast shown, which
			// is more use than the bare timeout.
			throw new AssertionError("toast \"" + text + "\" not shown; the latest: " + ShadowToast.getTextOfLatestToast());
		}
	}

	/** Waits for a DialogAlert that says the given message. */
	public static void waitForAlert(final String message) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The latest dialog may be of another kind, so the message view is checked for
				// before its text is read.
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.findViewById(R.id.tv_dialog_con) != null
						&& message.equals(((TextView) d.findViewById(R.id.tv_dialog_con)).getText().toString());
			}
		});
	}

	/** Taps the row of the latest DialogSelect at the given index. */
	public static void choose(int index) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Each row under ly_diglog_long is searched for a clickable view whose id equals its
		// index, so the rows must carry ids 0, 1, 2 and so on; with no such view the click ends in
		// an exception.
		ViewGroup items = (ViewGroup) dialog.findViewById(R.id.ly_diglog_long);
		withId(items.getChildAt(index), index).performClick();
	}

	/** Taps the left (confirm) button of the latest DialogAlert. */
	public static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_left).performClick();
	}

	/**
	 * Depth-first search for the first view with this id that has a click listener; null when
	 * there is none.
	 */
	private static View withId(View v, int id) {
		if (v.getId() == id && v.hasOnClickListeners()) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = withId(((ViewGroup) v).getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The texts of a view tree, for messages. */
	public static List<String> texts(View v) {
		// Collects every TextView's text depth-first, in layout order, for failure messages.
		List<String> out = new ArrayList<String>();
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}
}
