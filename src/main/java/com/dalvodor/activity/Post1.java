package com.dalvodor.activity;

class Post1 {
	public String name;
	public String time;
	public String good_num;
	public String times;
	public int cout = 0;
	public String comment_num;
	public String content;
	public String photo;
	public String id;
	public String photo_num;
	public String type;
	public String title;
	public String place;
	public String len;
	public String img;
	public String vip;
}
