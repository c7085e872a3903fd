/*
 * Serializable record that ties an int ivId to an image URL and a load flag. The constructor
 * always starts the flag at false, and after that only setLoad changes it.
 */
package com.dalvodor.bean;

import java.io.Serializable;

public class DownloadImage implements Serializable{
	
	private int ivId;
	private String imgUrl;
	private boolean isLoad;
	public DownloadImage(int id,int ivId,String imgUrl){
		this.ivId = ivId;
		this.imgUrl = imgUrl;
		this.isLoad = false;
	}
	public int getIvId() {
		return ivId;
	}
	public void setIvId(int ivId) {
		this.ivId = ivId;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public boolean isLoad() {
		return isLoad;
	}
	public void setLoad(boolean isLoad) {
		this.isLoad = isLoad;
	}
	
}
