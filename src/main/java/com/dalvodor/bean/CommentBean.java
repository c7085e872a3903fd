/*
 * Read-only comment record; getters return account and content exactly as stored, still escaped,
 * together with the id and image address.
 */
package com.dalvodor.bean;

/** A comment on a post or a discussion; account and content arrive escaped. */
public class CommentBean {
	private int id;
	private String account;
	private String content;
	private String image_url;

	public int getId() {
		return id;
	}

	public String getAccount() {
		return account;
	}

	public String getContent() {
		return content;
	}

	public String getImage_url() {
		return image_url;
	}
}
