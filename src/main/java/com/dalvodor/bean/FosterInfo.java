/*
 * Read-only holder of one fosterer: its texts, signed-agreement flag, address split into province,
 * city, district and street, its availability, distance and pictures. Nothing here decodes or
 * checks a value, so readers must apply the rules of the class comment themselves.
 */
package com.dalvodor.bean;

/**
 * A fosterer (a family or a shop) as the server sends it. Texts are escaped with UnicodeUtil;
 * certification 0 means the safety agreement is signed; status 0 takes orders, -1 is offline,
 * 1 is busy with an order; distance is in metres; image_url and images are relative paths.
 */
public class FosterInfo {
	private int id;
	private String username;
	private String content;
	private String advantage;
	private int certification;
	private String sex;
	private String province;
	private String city;
	private String district;
	private String street;
	/**
	 * Only 0, -1 and 1 have a meaning; other values are passed on unchanged.
	 */
	private int status;
	/**
	 * A double in metres, so 1500.0 stands for 1.5 km.
	 */
	private double distance;
	private String image_url;
	/**
	 * getImages returns this array itself, not a copy.
	 */
	private String[] images;

	public int getId() {
		return id;
	}

	public String getUsername() {
		return username;
	}

	public String getContent() {
		return content;
	}

	public String getAdvantage() {
		return advantage;
	}

	public int getCertification() {
		return certification;
	}

	public String getSex() {
		return sex;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}

	public int getStatus() {
		return status;
	}

	public double getDistance() {
		return distance;
	}

	public String getImage_url() {
		return image_url;
	}

	public String[] getImages() {
		return images;
	}
}
