/*
 * Read-only holder of four ints from one membership and foster check: the id, the vip state, the
 * foster application and the foster record.
 */
package com.dalvodor.bean;

/** Membership and foster state of the logged-in user (checkVipAndFosterAction); -1 means none. */
public class VipBean {
	private int id;
	private int vip;
	private int fosterPersonalApplication;
	private int fosterPersonal;

	public int getId() {
		return id;
	}

	public int getVip() {
		return vip;
	}

	public int getFosterPersonalApplication() {
		return fosterPersonalApplication;
	}

	public int getFosterPersonal() {
		return fosterPersonal;
	}
}
