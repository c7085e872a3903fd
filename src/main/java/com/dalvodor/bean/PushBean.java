/*
 * Read-only holder of one push: the user it is for, plus the title and content its notification
 * shows.
 */
package com.dalvodor.bean;

/** A push for the user (findPushAction): shown as a notification by GetMessageService. */
public class PushBean {
	private int userId;
	private String title;
	private String content;

	public int getUserId() {
		return userId;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}
}
