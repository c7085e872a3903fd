/*
 * Read-only holder of one evaluation of a fosterer. It has no setters or logic; every getter
 * returns its field unchanged.
 */
package com.dalvodor.bean;

/**
 * An evaluation of a fosterer: who gave it (account escaped, image), the stars 0-5, when,
 * and the order's end date, pet type and size.
 */
public class FosterComment {
	private String account;
	private String image;
	/**
	 * A whole number; nothing here keeps it within 0 to 5.
	 */
	private int star;
	private String time;
	private String enddays;
	private String type;
	private String size;

	public String getAccount() {
		return account;
	}

	public String getImage() {
		return image;
	}

	public int getStar() {
		return star;
	}

	public String getTime() {
		return time;
	}

	public String getEnddays() {
		return enddays;
	}

	public String getType() {
		return type;
	}

	public String getSize() {
		return size;
	}
}
