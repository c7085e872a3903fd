package com.dalvodor.fragment;

import android.widget.TextView;

import com.dalvodor.view.RoundImageView;

/**
 * 用来合并显示list数据的JAVABEAN
 */
class FosterageList {
	
	/**
	 * The caller fills these fields; nothing in this class sets them.
	 */
	public RoundImageView riv;	//头像
	public TextView tvName;		//姓名
	public TextView tvSex;		//性别
	public TextView tvContent;	//文本内容
	public TextView tvAddress;	//住址
	public TextView tvAdvantage;//养育优势

}
