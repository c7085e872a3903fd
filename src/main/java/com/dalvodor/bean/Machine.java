/*
 * Read-only holder of one feeding machine in the device list: its id, name and online flag.
 */
package com.dalvodor.bean;

import java.io.Serializable;

/***
 * 投料机（设备列表一项）实体类: online 0 表示在线
 */
public class Machine implements Serializable {
	private int id;
	private String name;
	private int online;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getOnline() {
		return online;
	}
}
