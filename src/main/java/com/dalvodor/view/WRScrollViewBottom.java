/*
 * Draws the loading row at the end of WRScrollView. It inflates R.layout.wrsv_bottom into a
 * container 60 dp tall that holds a progress bar and a text. show and hide switch only those two
 * views, so the row keeps its 60 dp height when they are gone. WRScrollView calls show when a page
 * load starts and hide when its reply is handled.
 */
package com.dalvodor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvodor.activity.R;
import com.dalvodor.utils.DimenUtils;

/**
 * 类名：WRScrollViewBottom
 * 功能：底部加载提示
 */
public class WRScrollViewBottom extends LinearLayout{
	/** 普通状态 */
	public static final int STATE_NORMAL=0;
	/** 加载状态 */
	public static final int STATE_LOADING=1;
	/** 加载完成状态 */
	public static final int STATE_LOAD_COMP=2;
	private ProgressBar pbLoading;
	private TextView tvContent;
	private LinearLayout mContainer;
	
	public WRScrollViewBottom(Context context) {
		super(context);
		initView(context);
	}
	public WRScrollViewBottom(Context context,AttributeSet attrs){
		super(context,attrs);
		initView(context);
	}
	/**
	 * Both constructors call this. The layout is inflated with no parent, so its root takes the 60
	 * dp layout parameters set here.
	 */
	private void initView(Context context){
		mContainer=(LinearLayout) LayoutInflater.from(context).inflate(R.layout.wrsv_bottom, null);
		pbLoading=(ProgressBar)mContainer.findViewById(R.id.pbWrsvBottom);
		tvContent=(TextView)mContainer.findViewById(R.id.tvWrsvBottom);
		LayoutParams lp=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DimenUtils.dip2px(context,60));
		addView(mContainer,lp);
	}
	public void show(){
		pbLoading.setVisibility(VISIBLE);
		tvContent.setVisibility(VISIBLE);
	}
	public void hide(){
		pbLoading.setVisibility(GONE);
		tvContent.setVisibility(GONE);
	}
}
