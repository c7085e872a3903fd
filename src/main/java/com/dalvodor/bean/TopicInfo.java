/*
 * Read-only holder of one discussion in a topic. It gives the author, the time and place, the
 * title and text, visit, care and comment counters, the vip marker and the picture paths; there is
 * no logic.
 */
package com.dalvodor.bean;

/** A discussion in a topic; text fields arrive escaped by UnicodeUtil.stringToUnicode. */
public class TopicInfo {
	private int id;
	private String image_url;
	private String time;
	private String place;
	private String account;
	private String title;
	private String content;
	private int visit;
	private int care;
	private int comment;
	private String vip;
	/**
	 * getImages returns this array itself, so changes to it change this discussion.
	 */
	private String[] images;

	public int getId() {
		return id;
	}

	public String getImage_url() {
		return image_url;
	}

	public String getTime() {
		return time;
	}

	public String getPlace() {
		return place;
	}

	public String getAccount() {
		return account;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public int getVisit() {
		return visit;
	}

	public int getCare() {
		return care;
	}

	public int getComment() {
		return comment;
	}

	public String getVip() {
		return vip;
	}

	public String[] getImages() {
		return images;
	}
}
