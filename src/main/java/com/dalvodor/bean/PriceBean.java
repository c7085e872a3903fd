/*
 * Read-only holder of one price line of a foster type, Serializable so it can be passed on whole.
 */
package com.dalvodor.bean;

import java.io.Serializable;

/**
 * One price of a foster type: a pet size (type, escaped) or the extra service, per day.
 */
public class PriceBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String type;
	/**
	 * Per day; four days at 25.5 come to 102.0.
	 */
	private double price;
	private String image;

	public int getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public double getPrice() {
		return price;
	}

	public String getImage() {
		return image;
	}
}
