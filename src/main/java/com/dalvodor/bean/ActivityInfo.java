/*
 * Read-only record of one event from the event list: its id, image address, theme, time and place,
 * each exposed by a getter.
 */
package com.dalvodor.bean;

/***
 * 活动列表中的一个活动  实体类
 * 
 */
public class ActivityInfo {
	private int activity_id;
	private String image_url;
	private String theme;
	private String time;
	private String place;

	public int getActivity_id() {
		return activity_id;
	}

	public String getImage_url() {
		return image_url;
	}

	public String getTheme() {
		return theme;
	}

	public String getTime() {
		return time;
	}

	public String getPlace() {
		return place;
	}
}
