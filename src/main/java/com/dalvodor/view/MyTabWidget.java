/*
 * Builds a horizontal bottom menu bar from a label array, adding one tab per label with an icon
 * above its text. It keeps each tab's checked state and text color in step with the tapped tab. A
 * tap first updates the tabs through setTabsDisplay and then notifies the OnTabSelectedListener
 * with the tab's index. onMeasure sizes the bar from the exact measure spec or the background's
 * intrinsic height, and it publishes the result to StaticData for other code to read.
 */
package com.dalvodor.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalvodor.activity.R;
import com.dalvodor.data.StaticData;
import com.dalvodor.exception.CustomException;
import com.dalvodor.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class MyTabWidget extends LinearLayout {
	
	private static final String TAG = "MyTabWidget";

	private OnTabSelectedListener mTabListener;
	
	private CharSequence[] mLabels;
	
	/**
	 * Icons are taken by tab index, so the label array can hold at most three entries.
	 */
	private int[] mDrawableIds = new int[]{
			R.drawable.bg_menu_fosterage, /* 饲养手册 */
			R.drawable.bg_menu_forum,	/* 交流论坛 */
			R.drawable.bg_menu_personal	/* 个人中心 */
			};
	
	private List<CheckedTextView> mCheckedList = new ArrayList<CheckedTextView>();
	private List<View> mViewList = new ArrayList<View>();
	/**
	 * setIndicateDisplay acts only on positions below this list's size.
	 */
	private List<ImageView> mIndicateImgs = new ArrayList<ImageView>();
	

	public MyTabWidget(Context context) {
		super(context);
		// no attributes from code: the bottom bar's own labels
		mLabels = context.getResources().getTextArray(R.array.bottom_bar_labels);
		init(context);
	}
	
	public MyTabWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// 获得自定义属性中定义的文字数组
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabWidget, defStyle, 0);
		mLabels = a.getTextArray(R.styleable.TabWidget_bottom_labels);
		// When the styled attribute gives no labels, the error is only logged and init is skipped,
		// so the bar is left with no tabs and no background.
		if (mLabels==null || mLabels.length<=0) {
			try {
				throw new CustomException("底部菜单的文字数组未添加...");
			} catch (CustomException e) {
				e.printStackTrace();
			} finally {
				LogUtils.i(TAG, MyTabWidget.class.getSimpleName() + " 出错");
			}
			a.recycle();
		} else {
			a.recycle();
			init(context);
		}
	}

	public MyTabWidget(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	private void init(final Context context) {
		// 设置水平放置模式
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setBackgroundResource(R.drawable.tag_widget_item_bg);
		LayoutInflater inflater = LayoutInflater.from(context);
		// 设置子View的参数对象
		LinearLayout.LayoutParams params = new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params.weight = 1;
		params.gravity = Gravity.CENTER;
		
		// 动态添加底部view组件
		int size = mLabels.length;
		for (int i=0; i<size; i++) {
			final int index = i;
			View view = inflater.inflate(R.layout.tab_item, null);
			// 文字颜色(xml)：通过设置CheckedTextView的选择监听，动态切换文字颜色
			final CheckedTextView itemName = (CheckedTextView) view.findViewById(R.id.item_name);
			itemName.setCompoundDrawablesWithIntrinsicBounds(null, 
					context.getResources().getDrawable(mDrawableIds[i]), null, null);
			itemName.setText(mLabels[i]);
			this.addView(view, params);

			// view加入集合并相应事件处理
			itemName.setTag(index);
			mCheckedList.add(itemName); // 选中
			mViewList.add(view);		// 直接view
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tabs are updated before the listener runs, so the listener already sees
					// the new tab checked.
					setTabsDisplay(context, index);
					
					// 监听各个tab项的选择来切换相应布局
					if (mTabListener != null) {
						mTabListener.onTabSelected(index);
					}
				}
			});
			// Tab 0 starts checked and all others unchecked; no listener call is made for this
			// initial state.
			if (i == 0) { // 默认第一个选中
				itemName.setChecked(true);
				itemName.setTextColor(Color.parseColor("#2eb5e6"));
			} else {
				itemName.setChecked(false);
				itemName.setTextColor(Color.parseColor("#999999"));
			}
		}
	}
	
	/**
	 * 设置指示器是否显示提示图标
	 */
	public void setIndicateDisplay(Context context, int position, boolean visible) {
		int size = mIndicateImgs.size();
		if (size > position) {
			ImageView indicateImg = mIndicateImgs.get(position);
			indicateImg.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
	
	public void setTabsDisplay(Context context, int index) {
		CheckedTextView checkedTextView;
		int size = mCheckedList.size();
		for (int i=0; i<size; i++) {
			checkedTextView = mCheckedList.get(i);
			// An index that matches no tag leaves every tab unchecked.
			if ((Integer) checkedTextView.getTag() == index) {
				LogUtils.i(TAG, mLabels[index] + " is selected...");
				checkedTextView.setChecked(true);
				checkedTextView.setTextColor(Color.parseColor("#2eb5e6"));
			} else {
				checkedTextView.setChecked(false);
				checkedTextView.setTextColor(Color.parseColor("#999999"));
			}
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

		// Only an EXACTLY spec adds its size; for AT_MOST or UNSPECIFIED the size counts as 0.
		// With AT_MOST 1080, for example, the width falls back to what super.onMeasure measured.
		if (widthSpecMode != MeasureSpec.EXACTLY) {
			widthSpecSize = 0;
		}
		if (heightSpecMode != MeasureSpec.EXACTLY) {
			heightSpecSize = 0;
		}
		int width = Math.max(getMeasuredWidth(), widthSpecSize);
		// The background is set in init; without labels init is skipped and there is none.
		int height = Math.max(getBackground() == null ? 0 : getBackground().getIntrinsicHeight(), heightSpecSize);
		setMeasuredDimension(width, height);
		
		// 底部选项菜单的宽度和高度设置
		StaticData.setMyTabWidth(width);
		StaticData.setMyTabHeight(height);
	}
	
	/**
	 * 设置TabHost的监听器
	 */
	public void setOnTabSelectedListener(OnTabSelectedListener listener) {
		this.mTabListener = listener;
	}

	public interface OnTabSelectedListener {
		public void onTabSelected(int index);
	}

}
