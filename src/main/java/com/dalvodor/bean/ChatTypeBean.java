/*
 * Holds an int id and the escaped content text, readable through getters only.
 */
package com.dalvodor.bean;

/** A forum category; content arrives escaped by UnicodeUtil.stringToUnicode. */
public class ChatTypeBean {
	private int id;
	private String content;

	public int getId() {
		return id;
	}

	public String getContent() {
		return content;
	}
}
