/*
 * Stand-in for Espressif's esptouch SDK (SmartConfig of an ESP8266 device; a device, so it can't
 * be had here): the task that sends the Wi-Fi name and password to a feeder. See EsptouchTask.
 */
package com.espressif.iot.esptouch;

import java.util.List;

public interface IEsptouchTask {

	/** Stops a running task; executeForResults then reports a cancelled result. */
	void interrupt();

	/**
	 * Sends the Wi-Fi information until a device answers or the task ends. Blocks; never call it
	 * on the main thread. The list is never empty.
	 */
	List<IEsptouchResult> executeForResults(int expectTaskResultCount);
}
