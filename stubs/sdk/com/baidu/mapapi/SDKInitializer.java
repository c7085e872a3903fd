/*
 * Stand-in for the Baidu map SDK's initializer (a device-side SDK that no registry serves).
 * The location stand-in beside it needs no setup, so this does nothing.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
