/*
 * Static helper that hides the soft keyboard for the activity's current window.
 */
package com.dalvodor.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class CommonUtils {

	/** Hides the soft keyboard of the view that has the focus, if one is shown. */
	public static void hideSoftKeybord(Activity activity) {
		View focus = activity.getCurrentFocus();
		if (focus == null) {
			// Without a focused view, the decor view still gives the window token the keyboard
			// request needs.
			focus = activity.getWindow().getDecorView();
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// Flags 0 hides it whether it was shown by the user or by the app.
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}
}
