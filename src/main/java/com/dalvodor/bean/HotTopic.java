/*
 * Read-only holder of one topic with its picture and its discussion, visit and care counters. It
 * is Serializable, so the whole topic can be handed on as one value.
 */
package com.dalvodor.bean;

import java.io.Serializable;

/** A topic; title and detail arrive escaped by UnicodeUtil.stringToUnicode. */
public class HotTopic implements Serializable {
	/**
	 * The topic's id; the other fields never refer to it.
	 */
	private int id;
	private String image_url;
	private String title;
	private String detail;
	private int discuss;
	private int visit;
	private int care;

	public int getId() {
		return id;
	}

	public String getImage_url() {
		return image_url;
	}

	public String getTitle() {
		return title;
	}

	public String getDetail() {
		return detail;
	}

	public int getDiscuss() {
		return discuss;
	}

	public int getVisit() {
		return visit;
	}

	public int getCare() {
		return care;
	}
}
