/*
 * Serializable, so a record can be passed inside an Intent or Bundle; both values are read-only.
 */
package com.dalvodor.bean;

import java.io.Serializable;

/***
 * 投料纪录 实体类: g 为投料克数, time 形如 "2015-03-07 08:00:00.0"
 */
public class FeedHistory implements Serializable {
	private int g;
	private String time;

	public int getG() {
		return g;
	}

	public String getTime() {
		return time;
	}
}
