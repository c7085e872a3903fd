/*
 * Holds one user's profile. Account, sex, age and telephone have setters and can be edited here.
 * Id, image, sign and vip only keep the values they were filled with.
 */
package com.dalvodor.bean;

/**
 * A user as the server's findUserAction answers it. Text fields arrive escaped by
 * UnicodeUtil.stringToUnicode; a vip of "0" means a member.
 */
public class UserInfo {
	/**
	 * A String here, where the other holders use int ids.
	 */
	private String id;
	private String account;
	private String sex;
	private String age;
	private String telephone;
	private String image_url;
	private String sign;
	/**
	 * A String, so the member test compares it with "0" as text rather than as a number.
	 */
	private String vip;

	public String getId() {
		return id;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getImage_url() {
		return image_url;
	}

	public String getSign() {
		return sign;
	}

	public String getVip() {
		return vip;
	}
}
