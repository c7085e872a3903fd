/*
 * Caches one list item's view and its child views. The holder is stored in the view's tag, so a
 * recycled view brings its holder back with it. Its helpers set images by resource id or by local
 * path, through the shared PickImageLoader.
 */
package com.dalvodor.imgpicker;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 一项的视图及其子视图的缓存，随视图保存在 tag 中以便复用
 */
public class PickViewHolder {
	private final SparseArray<View> mViews;
	private View mConvertView;
	private int mPosition;

	private PickViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
		this.mPosition = position;
		this.mViews = new SparseArray<View>();
		// Passing the parent with false applies its layout params without adding the view to it;
		// the list adds it.
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		mConvertView.setTag(this);
	}

	public static PickViewHolder get(Context context, View convertView, ViewGroup parent,
			int layoutId, int position) {
		if (convertView == null) {
			return new PickViewHolder(context, parent, layoutId, position);
		}
		// Assumes every recycled view was made by this class; any other tag makes this cast throw.
		PickViewHolder holder = (PickViewHolder) convertView.getTag();
		// The holder now belongs to the new position, so getPosition stays correct after reuse.
		holder.mPosition = position;
		return holder;
	}

	public View getConvertView() {
		return mConvertView;
	}

	public int getPosition() {
		return mPosition;
	}

	/** 按 id 取子视图，第一次查找后缓存 */
	@SuppressWarnings("unchecked")
	public <V extends View> V getView(int viewId) {
		// An id not in the layout stores null, so every later call searches for it again and
		// returns null.
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return (V) view;
	}

	public PickViewHolder setImageResource(int viewId, int drawableId) {
		ImageView view = getView(viewId);
		view.setImageResource(drawableId);
		return this;
	}

	/** 从本地路径加载图片 */
	public PickViewHolder setImageByUrl(int viewId, String url) {
		// The first caller in the process fixes 3 threads and LIFO order; these arguments are
		// ignored once the loader exists.
		PickImageLoader.getInstance(3, PickImageLoader.Type.LIFO).loadImage(url,
				(ImageView) getView(viewId));
		return this;
	}
}
