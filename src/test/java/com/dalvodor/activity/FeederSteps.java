/*
 * Static helpers shared by the feeder tests. wifi sets the Robolectric shadows of WifiManager and
 * ConnectivityManager so the app sees a chosen network or none. hostHome puts HomeFragment into a
 * bare Activity, and homeRows and tapHomeRow read and click its XListView rows. userRows, rowsAre
 * and removeUser do the same for the user list, whose rows are plain child views. The remaining
 * helpers click, type and read views and dialogs, and every waiting helper polls through
 * AppTestSupport.waitFor because the screens update from background work.
 */
package com.dalvodor.activity;

import static com.dalvodor.activity.AppTestSupport.app;
import static com.dalvodor.activity.AppTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dalvodor.fragment.HomeFragment;
import com.dalvodor.view.XListView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Steps shared by the feeder tests: the phone's Wi-Fi, HomeFragment's host, screens' views. */
class FeederSteps {

	/** Connects the phone to a Wi-Fi network (or disconnects it, ssid null). */
	static void wifi(String ssid, String bssid) {
		WifiManager wm = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A fresh WifiInfo keeps no SSID or BSSID when ssid is null, and both managers are set so
		// code asking either one gets the same answer.
		WifiInfo info = ShadowWifiInfo.newInstance();
		if (ssid != null) {
			shadowOf(info).setSSID(ssid);
			shadowOf(info).setBSSID(bssid);
		}
		shadowOf(wm).setConnectionInfo(info);
		// The network type is TYPE_WIFI in both branches; only the detailed and coarse states
		// differ, CONNECTED or DISCONNECTED.
		NetworkInfo ni = ssid == null
				? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI,
						0, true, NetworkInfo.State.DISCONNECTED)
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
						true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ni);
	}

	/** Starts the screen that an intent names and keeps its controller (to pause and resume it). */
	@SuppressWarnings("unchecked")
	static <T extends Activity> ActivityController<T> start(Intent intent) throws Exception {
		// The class comes from the intent's component, so the intent must be explicit; the
		// unchecked cast means a wrong T only fails where the result is used.
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		// setup runs the activity through create, start, resume and visible, and the intent
		// becomes the activity's own.
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** HomeFragment hosted in a plain Activity, as its code expects of a host. */
	static ActivityController<Activity> hostHome() {
		ActivityController<Activity> c = Robolectric.buildActivity(Activity.class).setup();
		// The fragment goes into the content view, and the pending transaction is run at once so
		// its views exist when this returns.
		c.get().getFragmentManager().beginTransaction().add(android.R.id.content, HomeFragment.newInstance())
				.commit();
		c.get().getFragmentManager().executePendingTransactions();
		return c;
	}

	/** The names shown in HomeFragment's list, with their state text ("name 在线"). */
	static List<String> homeRows(Activity host) {
		XListView list = (XListView) host.findViewById(R.id.lv_machine);
		List<String> rows = new ArrayList<String>();
		ListAdapter a = list.getAdapter();
		// Unwraps the header adapter when there is one and returns an empty list while no adapter
		// is set, so waitFor can poll this before the first load.
		if (a instanceof HeaderViewListAdapter) {
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		}
		if (a == null) {
			return rows;
		}
		for (int i = 0; i < a.getCount(); i++) {
			View row = a.getView(i, null, list);
			// Each entry joins name and state with one space, e.g. "name 在线"; openFeeder in
			// FeederRulesTest splits on that space.
			rows.add(text(row, R.id.tv_machine_name) + " " + text(row, R.id.tv_machine_state));
		}
		return rows;
	}

	/** Taps the row of HomeFragment's list that shows the name. */
	static void tapHomeRow(Activity host, String name) {
		XListView list = (XListView) host.findViewById(R.id.lv_machine);
		// Unlike homeRows this assumes the wrapped adapter exists; it matches on the name view
		// alone and clicks the first match.
		ListAdapter a = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			View row = a.getView(i, null, list);
			if (name.equals(text(row, R.id.tv_machine_name))) {
				row.findViewById(R.id.rl_machine_item).performClick();
				return;
			}
		}
		throw new AssertionError("no row " + name);
	}

	/** The rows of MachineManageUserActivity: "account role", with whether the remove icon shows. */
	static List<String> userRows(Activity a) {
		ViewGroup list = (ViewGroup) a.findViewById(R.id.ll_mach_link_list);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Children without tv_user_name are skipped; a row ends in " -" when its remove icon
			// is visible, e.g. "account role -".
			if (row.findViewById(R.id.tv_user_name) != null) {
				rows.add(text(row, R.id.tv_user_name) + " " + text(row, R.id.tv_permission)
						+ (row.findViewById(R.id.iv_mach_link_remove).getVisibility() == View.VISIBLE ? " -" : ""));
			}
		}
		return rows;
	}

	static void rowsAre(final Activity a, final String... rows) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The expected rows must match the on-screen order exactly.
				return userRows(a).equals(java.util.Arrays.asList(rows));
			}
		});
	}

	/** Taps the remove icon of the user's row in MachineManageUserActivity. */
	static void removeUser(Activity a, String account) {
		ViewGroup list = (ViewGroup) a.findViewById(R.id.ll_mach_link_list);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (row.findViewById(R.id.tv_user_name) != null && account.equals(text(row, R.id.tv_user_name))) {
				row.findViewById(R.id.iv_mach_link_remove).performClick();
				return;
			}
		}
		throw new AssertionError("no user " + account);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Presses the left (confirm) button of the DialogAlert on screen. */
	static void confirmDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.btn_dialog_left).performClick();
	}

	/** Picks item i of the DialogSelect menu on screen. */
	static void pickMenu(int i) {
		Dialog d = ShadowDialog.getLatestDialog();
		// Each menu entry is a group whose first child takes the click; i counts from 0 in the
		// order shown.
		ViewGroup items = (ViewGroup) d.findViewById(R.id.ly_diglog_long);
		((ViewGroup) items.getChildAt(i)).getChildAt(0).performClick();
	}

	static void toastSays(final String s) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Only the latest toast counts; if the same text was shown earlier and nothing
				// newer followed, this returns at once.
				return s.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	static void textIs(final Activity a, final int id, final String s) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return s.equals(text(a, id));
			}
		});
	}

	/** Waits until no thread that the class's code started (its own Thread subclasses) runs. */
	static void threadsEnd(final Class<?> owner) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (Thread t : Thread.getAllStackTraces().keySet()) {
					// The prefix owner$ matches only threads whose own class is nested in owner,
					// such as HomeFragment$1; a plain Thread running a Runnable from owner is not
					// seen.
					if (t.getClass().getName().startsWith(owner.getName() + "$")) {
						return false;
					}
				}
				return true;
			}
		});
	}

	static void finished(final Activity a) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// isFinishing turns true as soon as finish() is called, before the activity is
				// destroyed.
				return a.isFinishing();
			}
		});
	}
}
