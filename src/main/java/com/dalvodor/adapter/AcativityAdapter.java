/*
 * Turns a list of activity entries, each a map of fields, into activity_item rows. getView takes
 * the holder from a recycled row's tag or builds one on first inflation. It then loads the
 * thumbnail with Glide from the server path plus the item's image name and fills in title, time
 * and address. Finally it attaches a click handler that opens ActivitiesInfoActivity for that
 * entry's activity_id.
 */
package com.dalvodor.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalvodor.activity.ActivitiesInfoActivity;
import com.dalvodor.activity.R;
import com.dalvodor.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class AcativityAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater layoutInflater;
	private ArrayList<HashMap<String, Object>> data;

	public AcativityAdapter(Context context,
			ArrayList<HashMap<String, Object>> data) {
		this.context = context;
		this.data = data;
		this.layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int i) {
		return data.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The row position serves as the id, so ids change if the list is reordered.
		return i;
	}

	@Override
	public View getView(int i, View v, ViewGroup vg) {
		// This new holder is thrown away when v is recycled, and the holder stored in v's tag
		// replaces it.
		ActivityList holder = new ActivityList();
		if (v == null) {
			v = layoutInflater.inflate(R.layout.activity_item, null);
			holder.item_activity_img = (ImageView) v.findViewById(R.id.img_at);
			holder.item_activity_title = (TextView) v
					.findViewById(R.id.tv_at_title);
			holder.item_activity_time = (TextView) v
					.findViewById(R.id.tv_at_time);
			holder.item_activity_address = (TextView) v
					.findViewById(R.id.tv_at_address);
			holder.ly_activity_all = (LinearLayout) v
					.findViewById(R.id.ly_activity_all);

			v.setTag(holder);// 主动调用View的setTag()方法将数据装配上去
		} else {
			holder = (ActivityList) v.getTag();// 获取该View对象的Tag Holder
		}

		try{
			// Any exception raised while building the request is logged, so the text fields below
			// are still filled. The placeholder shows until the image arrives.
			Glide.with(context)
					.load("http://www.vendor.example/servlet/" + data.get(i).get("item_activity_img"))
					.centerCrop()
					.placeholder(R.drawable.ic_launcher)
					.crossFade()
					.into(holder.item_activity_img);
		}catch(Exception e){
			e.printStackTrace();
		}


		// String concatenation turns a missing id into the text "null" instead of throwing. The
		// value is final so the listener below keeps this row's id.
		final String activity_id = "" + data.get(i).get("activity_id");
		// These casts require the map values to be Strings or null. Any other type throws
		// ClassCastException.
		holder.item_activity_title.setText((String) data.get(i).get("item_activity_title"));
		holder.item_activity_time.setText(DateTimeUtils.deleteMs(""+data.get(i).get("item_activity_time")));//去掉时间的毫秒值
		holder.item_activity_address.setText((String) data.get(i).get("item_activity_address"));
        holder.item_activity_title.setTextColor(Color.BLACK);
		   
		// The listener is set again on every bind, so a recycled row opens the entry it now shows,
		// not the one it was first built for.
		holder.ly_activity_all.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View view) {
				Bundle bundle = new Bundle();
				 bundle.putString("activity_id", activity_id);
				 Intent intent = new Intent(context, ActivitiesInfoActivity.class);
				 intent.putExtras(bundle);
				 context.startActivity(intent);
			}
		});

		return v;
	}

	public final class ActivityList {

		public ImageView item_activity_img;
		public TextView item_activity_title;
		public TextView item_activity_time;
		public TextView item_activity_address;
		public LinearLayout ly_activity_all;
	}

}
