/*
 * Builds the pull-to-refresh header that sits at the top of a scrolling view. One inflated
 * container is shown only as tall as setVisibleHeight says. setState swaps the arrow, spinner and
 * hint to match one of four stages. The caller owns both the height and the stage; this class only
 * reflects them.
 */
package com.dalvodor.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvodor.activity.R;

/**
 * 类名：WRScrollViewHeader
 * 功能：下拉刷新的头部，高度随下拉变化；状态 0 普通、1 松开可刷新、2 刷新中、3 刷新完成
 */
public class WRScrollViewHeader extends LinearLayout {
	public static final int STATE_NORMAL = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_REFRESHING = 2;
	public static final int STATE_DONE = 3;
	private LinearLayout mContainer;
	private ImageView ivArrow;
	private ProgressBar pbRefreshing;
	private TextView tvState;
	/**
	 * It starts at STATE_NORMAL, so a first setState(STATE_NORMAL) returns early and the views
	 * keep their look from the layout.
	 */
	private int mState = STATE_NORMAL;

	public WRScrollViewHeader(Context context) {
		super(context);
		// Starts folded: the content keeps its own height and the container shows as much of it
		// as has been pulled down.
		mContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.wrsv_header, null);
		ivArrow = (ImageView) mContainer.findViewById(R.id.arrow);
		pbRefreshing = (ProgressBar) mContainer.findViewById(R.id.refresh_mini_pb);
		tvState = (TextView) mContainer.findViewById(R.id.state);
		addView(mContainer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	public void setState(int state) {
		// Repeating the current state changes nothing.
		if (state == mState) {
			return;
		}
		switch (state) {
		case STATE_NORMAL:
			// The image is set again here because STATE_DONE swaps it for the done icon.
			ivArrow.setImageResource(R.drawable.wrsv_arrow);
			ivArrow.setRotation(0);
			ivArrow.setVisibility(View.VISIBLE);
			pbRefreshing.setVisibility(View.GONE);
			tvState.setText(R.string.pull_to_refresh);
			break;
		case STATE_READY:
			ivArrow.setImageResource(R.drawable.wrsv_arrow);
			// Turning the arrow by 180 degrees shows that releasing now will refresh.
			ivArrow.setRotation(180);
			ivArrow.setVisibility(View.VISIBLE);
			pbRefreshing.setVisibility(View.GONE);
			tvState.setText(R.string.release_to_refresh);
			break;
		case STATE_REFRESHING:
			// Refreshing only hides the arrow, so the next visible state must set its image and
			// rotation again.
			ivArrow.setVisibility(View.GONE);
			pbRefreshing.setVisibility(View.VISIBLE);
			tvState.setText(R.string.refreshing);
			break;
		case STATE_DONE:
			ivArrow.setImageResource(R.drawable.wrsv_comp);
			ivArrow.setRotation(0);
			ivArrow.setVisibility(View.VISIBLE);
			pbRefreshing.setVisibility(View.GONE);
			tvState.setText("刷新完成");
			break;
		}
		mState = state;
	}

	public void setVisibleHeight(int height) {
		// Negative heights, such as from an upward drag, are clamped so the header folds to
		// nothing.
		if (height < 0) {
			height = 0;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContainer.getLayoutParams();
		lp.height = height;
		mContainer.setLayoutParams(lp);
	}

	public int getVisibleHeight() {
		// This returns the height last set through setVisibleHeight, not a measured height.
		return mContainer.getLayoutParams().height;
	}
}
