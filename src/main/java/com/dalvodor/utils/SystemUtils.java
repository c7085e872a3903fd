/*
 * Reports whether this app has a process, named exactly as its package, at foreground importance.
 */
package com.dalvodor.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class SystemUtils {

	public static boolean isAppOnForeground(Context context) {
		boolean re = false;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    String packageName = context.getPackageName();
	    List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
	    // A missing process list yields false, as does a list with no matching foreground entry.
	    if (appProcesses == null)
	        return false;
	    for(ActivityManager.RunningAppProcessInfo appProcess : appProcesses){
	        // Processes named with a suffix after the package name do not match this exact
	        // comparison.
	        if(appProcess.processName.equals(packageName) && appProcess.importance==ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
	        	re = true;
	        	break;
	        }
	    }
		return re;
	}

}
