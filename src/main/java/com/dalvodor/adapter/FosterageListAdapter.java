/*
 * Binds fosterage listings, each a map of field names to values, to recycled rows with an avatar
 * loaded by Glide, a name, content, an advantage line and an address followed by the distance.
 * Text fields pass through UnicodeUtil.unicodeToString both for display and for the extras sent on
 * a tap. Each bind reads the listing's values into final locals. A fresh click listener on the
 * row's inner layout copies them into a Bundle that starts FosterageInfoActivity.
 */
package com.dalvodor.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalvodor.activity.FosterageInfoActivity;
import com.dalvodor.activity.R;
import com.dalvodor.utils.UnicodeUtil;
import com.dalvodor.view.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class FosterageListAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private Context context;
	private ArrayList<HashMap<String, Object>> data = null;
	/**
	 * Shared by all instances and incremented on every getView call from a start of 1, so it
	 * counts binds, not distinct rows.
	 */
	public static int viewCount = 1;
	

	public FosterageListAdapter(Context context,ArrayList<HashMap<String, Object>> data){
		this.context = context;
		this.data = data;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		FosterageList fosterageList = null;
		// A new holder is built only when a row is inflated; recycled rows give back theirs
		// through the tag.
		if (convertView == null) {
			fosterageList = new FosterageList();
			convertView = layoutInflater.inflate(
					R.layout.fosterage_item, null);
			fosterageList.item_iv_fosterage = (RoundImageView) convertView.findViewById(R.id.iv_fosterage_01);
			fosterageList.item_tv_fosterage_name = (TextView) convertView
					.findViewById(R.id.tv_fosterage_name);
			fosterageList.item_tv_fosterage_content = (TextView) convertView
					.findViewById(R.id.tv_fosterage_content);
			fosterageList.item_tv_fosterage_advantage = (TextView) convertView
					.findViewById(R.id.tv_fosterage_advantage);
			fosterageList.item_tv_fosterage_sex = (TextView) convertView
					.findViewById(R.id.tv_fosterage_money);
			fosterageList.item_tv_fosterage_address = (TextView) convertView
					.findViewById(R.id.tv_fosterage_address);
			fosterageList.item_fosterage_layout = (LinearLayout) convertView
					.findViewById(R.id.ly_fosterage_item);
			convertView.setTag(fosterageList);
		} else {
			fosterageList = (FosterageList) convertView.getTag();
		}
		// These casts need String values and throw ClassCastException otherwise, while the locals
		// below use "" + value and accept any type.
		fosterageList.item_tv_fosterage_name.setText(UnicodeUtil.unicodeToString((String) data.get(position).get(
				"item_tv_fosterage_name")));
		fosterageList.item_tv_fosterage_content.setText(UnicodeUtil.unicodeToString((String) data.get(position).get(
				"item_tv_fosterage_content")));
		fosterageList.item_tv_fosterage_advantage.setText("优势："+UnicodeUtil.unicodeToString((String) data.get(position).get(
				"item_tv_fosterage_advantage")));
		// The distance is appended after three spaces without unicodeToString; a missing value
		// shows "null".
		fosterageList.item_tv_fosterage_address.setText(UnicodeUtil.unicodeToString((String) data.get(position).get(
				"item_tv_fosterage_address"))+"   "+data.get(position).get(
						"distance"));
		// Captured at bind time, so a tap sends what this bind read even if the list changes
		// afterwards; a missing key becomes "null", which unicodeToString then receives for the
		// text fields.
		final String fosterage_id = ""+data.get(position).get("fosterage_id");
		final String fosterage_name = UnicodeUtil.unicodeToString(""+data.get(position).get("item_tv_fosterage_name"));
		final String fosterage_content = UnicodeUtil.unicodeToString(""+data.get(position).get("item_tv_fosterage_content"));
		final String fosterage_advantage =UnicodeUtil.unicodeToString(""+data.get(position).get("item_tv_fosterage_advantage"));
		final String fosterage_certification =UnicodeUtil.unicodeToString(""+data.get(position).get("item_tv_fosterage_certification"));
		final String fosterage_status = ""+data.get(position).get("fosterage_status");
		final String types = ""+data.get(position).get("types");
		final String photo = ""+data.get(position).get("photo");
		final String s = ""+data.get(position).get("distance");
		final String len = ""+data.get(position).get("len");
		
		viewCount++;
		// An exception from the Glide call is printed and the click listener below is still
		// attached.
		try {
			Glide.with(context).load("http://www.pet-service.example/appServlet/" + data.get(position).get("item_iv_fosterage")).centerCrop().placeholder(R.drawable.ic_launcher).crossFade().into(fosterageList.item_iv_fosterage);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		// Replaced on every bind, so a recycled row opens the listing it currently shows.
		fosterageList.item_fosterage_layout.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {				
				Bundle bundle = new Bundle();
				// Only the name, content, advantage and certification values went through
				// unicodeToString; the id, status, photo, len and types go as stored.
				bundle.putString("fosterage_id", fosterage_id);
				bundle.putString("fosterage_name", fosterage_name);
				bundle.putString("fosterage_content", fosterage_content);
				bundle.putString("fosterage_advantage", fosterage_advantage);
				bundle.putString("fosterage_certification", fosterage_certification);
				bundle.putString("fosterage_status", fosterage_status);
				bundle.putString("photo", photo);
				bundle.putString("len", len);
				bundle.putString("types", types);
				Intent intent = new Intent(context,FosterageInfoActivity.class);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		
		return convertView;
	}
	/**
	 * Holds one row's views, stored as the row's tag.
	 */
	public final class FosterageList {
		public RoundImageView item_iv_fosterage;
		public TextView item_tv_fosterage_name;
		public TextView item_tv_fosterage_content;
		public TextView item_tv_fosterage_advantage;
		public TextView item_tv_fosterage_sex;
		public TextView item_tv_fosterage_address;
		public LinearLayout item_fosterage_layout;
	}

}
