/*
 * Holds the details of one activity: name, place, time, theme, content, rules, a cover image,
 * further image paths and the comment count. Only the six text fields have setters. The id, the
 * images and the count therefore always keep the values they were filled with.
 */
package com.dalvodor.bean;

import java.util.List;

/***
 * 活动详情  实体类
 * 
 */
public class FullActivityInfo {
	private int id;
	private String name;
	private String place;
	private String time;
	private String theme;
	private String content;
	private String rule;
	private String image_url;
	/**
	 * A List here, where the other post holders use String arrays; getImages returns the list
	 * itself.
	 */
	private List<String> images;
	/**
	 * The number of comments only, never the comments themselves.
	 */
	private int countComment;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTheme() {
		return theme;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getRule() {
		return rule;
	}

	public void setRule(String rule) {
		this.rule = rule;
	}

	public String getImage_url() {
		return image_url;
	}

	public List<String> getImages() {
		return images;
	}

	public int getCountComment() {
		return countComment;
	}
}
