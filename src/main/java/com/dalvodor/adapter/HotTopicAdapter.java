/*
 * Binds hot-topic rows from string-keyed maps: each row loads a topic image from a server path and
 * shows the decoded title between # marks, the content, and labelled discussion and read counts.
 * getView reuses a holder cached as the row's tag and replaces the row's click listener each time.
 * That listener captures the row's values as strings and opens TopicInfoActivity with them.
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
import com.dalvodor.activity.R;
import com.dalvodor.activity.TopicInfoActivity;
import com.dalvodor.utils.UnicodeUtil;
import com.dalvodor.view.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class HotTopicAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater layoutInflater;
	/**
	 * Each map supplies topic_id plus item_hot_img, item_hot_title, item_hot_content,
	 * item_hot_comment, item_hot_read and item_hot_care; the content, comment and read values are
	 * cast, so they must be Strings or null.
	 */
	private ArrayList<HashMap<String, Object>> data;

	
	public HotTopicAdapter(Context context, ArrayList<HashMap<String, Object>> data) {
		this.context = context;
		this.data = data;

		this.layoutInflater = LayoutInflater.from(context);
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

	/**
	 * Recycled rows reuse the holder from the tag; image, text and click listener are rewritten on
	 * every call, so nothing from an earlier position carries over.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HotTopicList hotTopicList;

		if (convertView == null) {
			hotTopicList = new HotTopicList();
			convertView = layoutInflater.inflate(R.layout.hot_topic_item, null);
			hotTopicList.rl_hot_topic = (LinearLayout) convertView.findViewById(R.id.rl_hot_topic);
			hotTopicList.item_hot_img = (RoundImageView) convertView.findViewById(R.id.img_hot);
			hotTopicList.item_hot_title = (TextView) convertView.findViewById(R.id.tv_hot_title);
			hotTopicList.item_hot_content = (TextView) convertView.findViewById(R.id.tv_hot_content);
			hotTopicList.item_hot_comment = (TextView) convertView.findViewById(R.id.tv_hot_comment);
			hotTopicList.item_hot_read = (TextView) convertView.findViewById(R.id.tv_hot_read);
			convertView.setTag(hotTopicList);
		} else {
			hotTopicList = (HotTopicList) convertView.getTag();
		}

		// Any exception thrown while starting the Glide load is printed and the row is still
		// bound; the placeholder shows until the image arrives.
		try {
			Glide.with(context)
					.load("http://www.server.example/appServlet/" + data.get(position).get("item_hot_img"))
					.centerCrop().placeholder(R.drawable.icon_topic_default)
					.crossFade().into(hotTopicList.item_hot_img);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Concatenation turns a missing key into "null" rather than throwing; these snapshots are
		// what the click listener sends.
		final String topic_id = "" + data.get(position).get("topic_id");
		final String topic_img = "" + data.get(position).get("item_hot_img");
		final String topic_title = "" + data.get(position).get("item_hot_title");
		final String topic_visit = "" + data.get(position).get("item_hot_read");
		final String topic_discuss = "" + data.get(position).get("item_hot_comment");
		final String topic_care = "" + data.get(position).get("item_hot_care");
		final String topic_detail = "" + data.get(position).get("item_hot_content");
		// The title is decoded with unicodeToString only for display; the detail screen gets it in
		// its stored form.
		hotTopicList.item_hot_title.setText("#" + UnicodeUtil.unicodeToString("" + data.get(position).get("item_hot_title")) + "#");
		hotTopicList.item_hot_content.setText((String) data.get(position).get("item_hot_content"));
		
		// A missing count shows as "null讨论" because a null String concatenates as "null".
		hotTopicList.item_hot_comment.setText((String) data.get(position).get("item_hot_comment") + "讨论");
		hotTopicList.item_hot_read.setText((String) data.get(position).get("item_hot_read") + "阅读");

		
		hotTopicList.rl_hot_topic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				Bundle bundle = new Bundle();
				bundle.putString("topic_id", topic_id);
				bundle.putString("topic_img", topic_img);
				bundle.putString("topic_title", topic_title);
				bundle.putString("topic_visit", topic_visit);
				bundle.putString("topic_discuss", topic_discuss);
				bundle.putString("topic_care", topic_care);
				// Only the detail is re-encoded with stringToUnicode before sending; every other
				// extra goes as stored.
				bundle.putString("topic_detail", UnicodeUtil.stringToUnicode(topic_detail));
				Intent intent = new Intent(context, TopicInfoActivity.class);
				intent.putExtras(bundle);
				context.startActivity(intent);

			}
		});
		return convertView;
	}

	/**
	 * Kept as each row's tag, so the six views are looked up once per inflated row.
	 */
	public final class HotTopicList {
		public LinearLayout rl_hot_topic;
		public RoundImageView item_hot_img;
		public TextView item_hot_title;
		public TextView item_hot_content;
		public TextView item_hot_comment;
		public TextView item_hot_read;

	}

}
