/*
 * Shaped like CommentBean without an id: account, content and image address, each returned
 * unchanged.
 */
package com.dalvodor.bean;

/** A comment on an event; account and content arrive escaped. */
public class Comments {
	private String account;
	private String content;
	private String image_url;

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
