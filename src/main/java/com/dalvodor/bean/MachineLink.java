/*
 * Read-only holder of one user bound to a machine. It gives the link id, the user's account and
 * image, and the authority level.
 */
package com.dalvodor.bean;

import java.io.Serializable;

/***
 * 设备与用户的绑定关系 实体类: id 为绑定(link) id, authority 0 表示管理员
 */
public class MachineLink implements Serializable {
	private int id;
	private String account;
	/**
	 * Only 0 is given a meaning, administrator.
	 */
	private int authority;
	private String image;

	public int getId() {
		return id;
	}

	public String getAccount() {
		return account;
	}

	public int getAuthority() {
		return authority;
	}

	public String getImage() {
		return image;
	}
}
