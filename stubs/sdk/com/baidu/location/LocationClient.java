/*
 * Stand-in for the Baidu location SDK (a device). It reports the fix that the setting
 * (system property "baidu.location.fix" = "latitude,longitude,province,city,district,street")
 * gives, on the main thread, to every registered listener after start() and each
 * requestLocation() while started. Without the setting a fix fails with TypeServerError.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	public static final String FIX_SETTING = "baidu.location.fix";

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option;
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/**
	 * Delivers one fix only, and of the options it reads only openGps. Baidu's client instead
	 * repeats fixes every scanSpan milliseconds when that is 1000 or more.
	 */
	public void start() {
		started = true;
		deliver();
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	public int requestLocation() {
		if (!started) {
			return 6;
		}
		deliver();
		return 0;
	}

	private void deliver() {
		final BDLocation fix = currentFix();
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(fix);
				}
			}
		});
	}

	private BDLocation currentFix() {
		String setting = System.getProperty(FIX_SETTING, "");
		String[] p = setting.split(",", -1);
		if (p.length < 6) {
			return new BDLocation(BDLocation.TypeServerError, 0, 0, null, null, null, null);
		}
		int type = option != null && option.openGps ? BDLocation.TypeGpsLocation
				: BDLocation.TypeNetWorkLocation;
		return new BDLocation(type, Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim()),
				p[2], p[3], p[4], p[5]);
	}
}
