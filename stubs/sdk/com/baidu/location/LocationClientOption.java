/* Stand-in for the Baidu location SDK (a device): the options a client is given; kept, not used. */
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy, Battery_Saving, Device_Sensors
	}

	/**
	 * These fields are only stored and have no getters in this stub. The Baidu SDK's option class
	 * can be read back through getters such as getScanSpan, getCoorType and isOpenGps.
	 */
	LocationMode mode;
	String coorType;
	int scanSpan;
	boolean needAddress;
	boolean openGps;
	boolean locationNotify;
	boolean ignoreKillProcess;

	public void setLocationMode(LocationMode mode) {
		this.mode = mode;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setLocationNotify(boolean locationNotify) {
		this.locationNotify = locationNotify;
	}

	public void setIgnoreKillProcess(boolean ignoreKillProcess) {
		this.ignoreKillProcess = ignoreKillProcess;
	}
}
