/*
 * Answers which Wi-Fi network the phone is on. Each getter reads the current connection info from
 * WifiManager and asks ConnectivityManager whether Wi-Fi is connected. A value is returned only
 * when both agree.
 */
package com.dalvodor.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * The Wi-Fi network the phone is connected to, read from the platform's WifiManager. Both
 * getters return null while no Wi-Fi network is connected.
 */
public class EspWifiAdminSimple {

	/**
	 * Only used to reach the application context for system services.
	 */
	private final Context mContext;

	public EspWifiAdminSimple(Context context) {
		mContext = context;
	}

	/** The connected network's SSID, without the quotes the platform puts around it. */
	public String getWifiConnectedSsid() {
		WifiInfo mWifiInfo = getConnectionInfo();
		String ssid = null;
		// Connection info can outlive the connection, so the separate connected check is needed
		// too.
		if (mWifiInfo != null && isWifiConnected()) {
			ssid = mWifiInfo.getSSID();
			// A quoted name such as "\"home\"" becomes home. A name without quotes, or a single
			// quote character, stays as it is.
			if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
				ssid = ssid.substring(1, ssid.length() - 1);
			}
		}
		return ssid;
	}

	/** The connected access point's BSSID (its MAC address). */
	public String getWifiConnectedBssid() {
		WifiInfo mWifiInfo = getConnectionInfo();
		String bssid = null;
		if (mWifiInfo != null && isWifiConnected()) {
			bssid = mWifiInfo.getBSSID();
		}
		return bssid;
	}

	private WifiInfo getConnectionInfo() {
		WifiManager mWifiManager = (WifiManager) mContext.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		return mWifiManager == null ? null : mWifiManager.getConnectionInfo();
	}

	private boolean isWifiConnected() {
		ConnectivityManager connManager = (ConnectivityManager) mContext.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connManager == null) {
			return false;
		}
		// The Wi-Fi network's state, whichever network is active for data.
		NetworkInfo mWiFiNetworkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return mWiFiNetworkInfo != null && mWiFiNetworkInfo.isConnected();
	}
}
