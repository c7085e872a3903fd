/*
 * Stand-in for Espressif's esptouch SDK (SmartConfig of an ESP8266 device; a device, so it can't
 * be had here): one answer of a SmartConfig run. See EsptouchTask.
 */
package com.espressif.iot.esptouch;

import java.net.InetAddress;

public interface IEsptouchResult {

	/** Whether a device joined the network and answered. */
	boolean isSuc();

	/** The answering device's station MAC, 12 hex digits. */
	String getBssid();

	/** Whether the task was interrupted before it ended. */
	boolean isCancelled();

	/** The answering device's address on the network. */
	InetAddress getInetAddress();
}
