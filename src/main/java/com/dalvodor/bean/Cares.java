/*
 * Serializable holder that pairs an image URL string with an account string. It is filled either
 * by the two-argument constructor or by the empty constructor followed by the setters.
 */
package com.dalvodor.bean;

import java.io.Serializable;

/**
 * 关爱列表  实体类
 *
 */
public class Cares implements Serializable {
	
	   private String image_url;
	   private String account;
		public Cares(String image_url,String account){
			this.image_url = image_url;
			this.account = account;
		}
		
		public Cares(){
			
		}

		public String getImage_url() {
			return image_url;
		}

		public void setImage_url(String image_url) {
			this.image_url = image_url;
		}

		public String getAccount() {
			return account;
		}

		public void setAccount(String account) {
			this.account = account;
		}	
}
