package com.dalvodor.bean;

import java.io.Serializable;

/**
 * 钱包收支记录: title and detail arrive escaped, time as the server writes it, money in signed cents.
 */
public class WalletHistoryBean implements Serializable {
	private int id;
	private String title;
	private String detail;
	private String time;
	/**
	 * Signed: -1250 is 12.50 going out and 300 is 3.00 coming in.
	 */
	private int money;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDetail() {
		return detail;
	}

	public String getTime() {
		return time;
	}

	public int getMoney() {
		return money;
	}
}
