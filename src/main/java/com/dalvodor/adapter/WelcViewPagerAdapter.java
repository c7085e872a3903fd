/*
 * Pages a fixed list of prepared views: each page adds its view to the container and returns that
 * view as its key, and destroying the page removes the same view, so views are reused rather than
 * recreated.
 */
package com.dalvodor.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/** The pages of the welcome pager: one prepared view each. */
public class WelcViewPagerAdapter extends PagerAdapter {
	private final List<View> views;

	public WelcViewPagerAdapter(List<View> views, Activity activity) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Key and view are the same object because instantiateItem returns the view.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(views.get(position));
	}
}
