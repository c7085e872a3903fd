/*
 * Read-only holder of one submitted fosterage order. It carries the customer, contact and time
 * details and the list of its sub-orders. It is Serializable, so a whole order, sub-orders
 * included, can be written out and read back as one value.
 */
package com.dalvodor.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A submitted fosterage order with its sub-orders. time is "yyyy-MM-dd HH:mm:ss"; status 0-9
 * (see FosterageOrderListAdapter); username, remark and address are escaped.
 */
public class FosterPersonalFinishSendOrder implements Serializable {
	/**
	 * Kept fixed so that a serialized order still reads back as this class after it gains fields.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String username;
	private String time;
	private int status;
	private String image_url;
	/**
	 * Serializing the order also serializes each element of this list, which Java only allows when
	 * FosterPersonalSuborderBean is Serializable as well.
	 */
	private List<FosterPersonalSuborderBean> fosterPersonalSuborderBeans;
	private String starttime;
	private int days;
	private String phone;
	private String remark;
	private String address;

	public int getId() {
		return id;
	}

	public String getUsername() {
		return username;
	}

	public String getTime() {
		return time;
	}

	public int getStatus() {
		return status;
	}

	public String getImage_url() {
		return image_url;
	}

	public List<FosterPersonalSuborderBean> getFosterPersonalSuborderBeans() {
		return fosterPersonalSuborderBeans;
	}

	public String getStarttime() {
		return starttime;
	}

	public int getDays() {
		return days;
	}

	public String getPhone() {
		return phone;
	}

	public String getRemark() {
		return remark;
	}

	public String getAddress() {
		return address;
	}
}
