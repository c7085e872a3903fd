/*
 * Read-only holder of the app version the server offers: its code, size, time, version name,
 * feature text and src.
 */
package com.dalvodor.bean;

/** The app version the server offers (currentAppVersionAction); a code above 4 is newer. */
public class UpdateInfo {
	/**
	 * Compared with 4: a code of 5 is offered as an update, a code of 4 is not.
	 */
	private int code;
	private String size;
	private String time;
	private String version;
	private String feature;
	private String src;

	public int getCode() {
		return code;
	}

	public String getSize() {
		return size;
	}

	public String getTime() {
		return time;
	}

	public String getVersion() {
		return version;
	}

	public String getFeature() {
		return feature;
	}

	public String getSrc() {
		return src;
	}
}
