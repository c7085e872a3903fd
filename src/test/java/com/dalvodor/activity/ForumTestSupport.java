/*
 * Helpers that the forum tests share, built on AppTestSupport's login, screen opening and polling.
 * The list helpers read through the adapter and unwrap the header wrapper, so counts and positions
 * ignore the pull header and footer. Rows are fresh views made by the adapter, not the views on
 * screen. devicePictures and MediaStoreStandIn share a static list of paths, so the pictures a
 * test writes are what the media store query returns until that list is cleared.
 */
package com.dalvodor.activity;

import static com.dalvodor.activity.AppTestSupport.loginAs;
import static com.dalvodor.activity.AppTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvodor.fragment.ChosenFragment;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** Steps the forum's tests share: the forum tab, list rows, pictures, the device's images. */
class ForumTestSupport {

	/** A small picture of one colour, as PNG bytes. */
	static byte[] png(int rgb) throws Exception {
		// Eight by eight pixels, each set to the given RGB value, then encoded in memory.
		BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 8; x++) {
			for (int y = 0; y < 8; y++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** Takes the network away: requests fail as with no connection until networkUp gets the returned setting. */
	static String networkDown() {
		// The previous value is returned so that networkUp can put it back.
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		return port;
	}

	static void networkUp(String port) {
		System.setProperty("http.proxyPort", port);
	}

	/** Logs in and opens the forum tab of the bottom bar. */
	static MainActivity forumTab(String user, String password) throws Exception {
		MainActivity tabs = loginAs(user, password);
		((LinearLayout) tabs.findViewById(R.id.tab_widget)).getChildAt(1).performClick();
		// Runs the work queued on the main looper, so the tab's fragment is in place before
		// callers look for it.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return tabs;
	}

	/**
	 * Returns the first ChosenFragment among the activity's fragments, or null when none has been
	 * added.
	 */
	static ChosenFragment chosen(Activity tabs) {
		for (Fragment f : tabs.getFragmentManager().getFragments()) {
			if (f instanceof ChosenFragment) {
				return (ChosenFragment) f;
			}
		}
		return null;
	}

	/** The list's own adapter, without the pull header and footer. */
	static Adapter items(AdapterView<?> list) {
		Adapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	static int count(AdapterView<?> list) {
		// Zero while no adapter is set, so polling can start before the list is filled.
		return items(list) == null ? 0 : items(list).getCount();
	}

	/** The row views the list's adapter makes. */
	static View row(AdapterView<?> list, int position) {
		// Builds a new view on every call, with no view to reuse; the view is not attached to the
		// list, yet taps on it run the listeners the adapter sets.
		return items(list).getView(position, null, list);
	}

	static String text(View parent, int id) {
		// Throws ClassCastException when the id names a view that is not a TextView.
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static void waitForCount(final AdapterView<?> list, final int n) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// An exact count: a list that already holds more rows never satisfies it.
				return count(list) == n;
			}
		});
	}

	static void waitForText(final View parent, final int id, final String value) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return value.equals(text(parent, id));
			}
		});
	}

	static void toastSays(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Only the latest toast is compared, so a matching toast that another toast has
				// followed does not count.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Taps the row of the latest DialogSelect with the given index. */
	static void chooseInDialog(int index) {
		Dialog d = ShadowDialog.getLatestDialog();
		// The row is looked up by the view id equal to its index.
		d.getWindow().getDecorView().findViewById(index).performClick();
	}

	/** Waits for the next screen the activity starts, checks its class and returns the intent. */
	static Intent started(Activity from, Class<?> screen) throws Exception {
		Intent next = AppTestSupport.waitForStart(from);
		// Compares class names, so a start aimed at a different activity fails here.
		org.junit.Assert.assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Pictures saved on the device, as the media store lists them. */
	static List<String> devicePictures(File dir, int... colours) throws Exception {
		// Creates the folder when needed, and each picture is saved as IMG_ followed by its index.
		dir.mkdirs();
		List<String> paths = new ArrayList<String>();
		for (int i = 0; i < colours.length; i++) {
			File f = new File(dir, "IMG_" + i + ".png");
			FileOutputStream out = new FileOutputStream(f);
			out.write(png(colours[i]));
			out.close();
			paths.add(f.getAbsolutePath());
		}
		// Listed in the media store in the same order as the colours given.
		MediaStoreStandIn.pictures.addAll(paths);
		return paths;
	}

	/** The device's media store in the tests: the pictures the test saved. */
	public static class MediaStoreStandIn extends ContentProvider {
		/**
		 * Static, so it outlives a single test; ForumPublishTest clears it before each one.
		 */
		static final List<String> pictures = new ArrayList<String>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Each row holds only the path, so the query's projection must have exactly one
			// column.
			MatrixCursor c = new MatrixCursor(projection);
			for (String p : pictures) {
				String type = p.endsWith(".png") ? "image/png" : "image/jpeg";
				// Selection args, when given, list the MIME types wanted; a file's type is judged
				// from its extension alone.
				if (args == null || java.util.Arrays.asList(args).contains(type)) {
					c.addRow(new Object[] { p });
				}
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
