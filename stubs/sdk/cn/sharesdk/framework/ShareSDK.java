/* Stand-in for the ShareSDK share service (no registry serves it): nothing to set up here. */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
