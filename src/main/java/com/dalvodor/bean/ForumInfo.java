/*
 * Read-only holder of one forum post: the poster's account, image and vip marker, the post's time
 * and place, its title and content, three counters and its picture paths. There are no setters, so
 * values only come from whatever fills the fields directly.
 */
package com.dalvodor.bean;

/** A forum post as the post lists give it; text fields arrive escaped by UnicodeUtil.stringToUnicode. */
public class ForumInfo {
	private int chat_id;
	private String image_url;
	private String account;
	private String time;
	private String place;
	private String title;
	private String content;
	private int visitCount;
	private int greatCount;
	private int commentCount;
	private String vip;
	/**
	 * getImages returns this array itself, so a caller that changes an element changes the post.
	 */
	private String[] images;

	public int getChat_id() {
		return chat_id;
	}

	public String getImage_url() {
		return image_url;
	}

	public String getAccount() {
		return account;
	}

	public String getTime() {
		return time;
	}

	public String getPlace() {
		return place;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public int getVisitCount() {
		return visitCount;
	}

	public int getGreatCount() {
		return greatCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public String getVip() {
		return vip;
	}

	public String[] getImages() {
		return images;
	}
}
