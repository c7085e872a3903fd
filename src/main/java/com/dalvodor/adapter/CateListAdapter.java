/*
 * Supplies category names to a list, reusing rows through a ViewHolder kept in each row's tag. One
 * position, selectedPos, starting at 0, is drawn white with theme-coloured text and every other
 * row grey; setSelectedPos moves it and redraws the list.
 */
package com.dalvodor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvodor.activity.R;

/**
 * 分类列表的适配器：每行一个分类名，选中的一行以白底主题色字显示
 */
public class CateListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private String[] categories;
	private int selectedPos = 0;
	private int themeColor;

	public CateListAdapter(Context context, String[] categories) {
		this.inflater = LayoutInflater.from(context);
		this.categories = categories;
		this.themeColor = context.getResources().getColor(R.color.app_theme);
	}

	/**
	 * A position outside the list is accepted and then highlights no row.
	 */
	public void setSelectedPos(int pos) {
		selectedPos = pos;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return categories.length;
	}

	@Override
	public Object getItem(int position) {
		return categories[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row gets its holder once; recycled rows reuse the holder from their tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.cate_list_item, parent, false);
			holder = new ViewHolder();
			holder.ly = (LinearLayout) convertView.findViewById(R.id.cate_ly);
			holder.tv = (TextView) convertView.findViewById(R.id.cate_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv.setText(categories[position]);
		// Both branches set both colours, because a recycled row may still carry the other state.
		if (position == selectedPos) {
			holder.ly.setBackgroundColor(Color.WHITE);
			holder.tv.setTextColor(themeColor);
		} else {
			holder.ly.setBackgroundColor(Color.parseColor("#f0f0f0"));
			holder.tv.setTextColor(Color.parseColor("#333333"));
		}
		return convertView;
	}

	private static class ViewHolder {
		LinearLayout ly;
		TextView tv;
	}
}
