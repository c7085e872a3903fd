/*
 * Static converters from dp and sp to whole screen pixels, rounded to the nearest pixel.
 */
package com.dalvodor.utils;

import android.content.Context;

public class DimenUtils {

	/** dp to whole pixels on this screen. */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds: 11 dp at density 1.5 is 16.5, written as 17.
		return (int) (dpValue * scale + 0.5f);
	}

	/** sp to whole pixels on this screen, with the user's font scale. */
	public static int sp2px(Context context, float spValue) {
		float scale = context.getResources().getDisplayMetrics().scaledDensity;
		// The same rounding, using scaledDensity so the user's font size setting counts.
		return (int) (spValue * scale + 0.5f);
	}
}
