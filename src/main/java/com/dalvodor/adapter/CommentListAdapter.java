/*
 * Shows comments as rows of avatar, user name and content taken from a list of maps. getView keeps
 * its holder in a field and fills it from a new or recycled row. It loads the avatar with Glide.
 * Tapping the avatar opens PersonalCenterActivity for the commenter, passing the user name
 * converted by UnicodeUtil as the account.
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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalvodor.activity.PersonalCenterActivity;
import com.dalvodor.activity.R;
import com.dalvodor.utils.UnicodeUtil;
import com.dalvodor.view.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class CommentListAdapter extends BaseAdapter {
	protected boolean isComment = false;
	private Context context;
	private LayoutInflater layoutInflater;
	private ArrayList<HashMap<String, Object>> data;
	/**
	 * Shared by all getView calls, so it refers only to the row bound most recently. The click
	 * handler therefore reads data by position, not through this field.
	 */
	CommentList holder = null;

	public CommentListAdapter(Context context,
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
		return i;
	}

	@Override
	public View getView(final int i, View v, ViewGroup vg) {
		if (v == null) {
			holder = new CommentList();
			v = layoutInflater.inflate(R.layout.comment_item, null);
			holder.item_comment_userimg = (RoundImageView) v
					.findViewById(R.id.img_comment);
			holder.item_comment_username = (TextView) v
					.findViewById(R.id.tv_comment_username);
			holder.item_comment_time = (TextView) v
					.findViewById(R.id.tv_comment_time);
			holder.item_comment_content = (TextView) v
					.findViewById(R.id.tv_comment_content);

			v.setTag(holder);
		} else {
			holder = (CommentList) v.getTag();
		}

		try{
			// Failures while building the load are logged, and the row still gets its texts below.
			Glide.with(context)
					.load("http://www.vendor.example/servlet/" + data.get(i).get("item_comment_userimg"))
					.centerCrop()
					.placeholder(R.drawable.icon_img_loading)
					.crossFade()
					.into(holder.item_comment_userimg);
		}catch(Exception e){
			e.printStackTrace();
		}

		holder.item_comment_username.setText((String) data.get(i).get("item_comment_username"));
		holder.item_comment_content
				.setText((String) data.get(i).get("item_comment_content"));
		// The colors are reapplied on each bind: a gray user name and black content.
		holder.item_comment_username.setTextColor(Color.parseColor("#999999"));
        holder.item_comment_content.setTextColor(Color.BLACK);
        holder.item_comment_userimg.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View view) {	
				Bundle bundle = new Bundle();
		        Intent intent = new Intent(context, PersonalCenterActivity.class);
		        // isMine is always "1" here, and the account is the Unicode-escaped user name read
		        // when the click happens.
		        bundle.putString("isMine", "1");
		        bundle.putString("account",
						UnicodeUtil.stringToUnicode((String) data.get(i).get("item_comment_username")));
                intent.putExtras(bundle);
                context.startActivity(intent);
			}
		});

		return v;
	}

	public final class CommentList {

		public RoundImageView item_comment_userimg;
		public TextView item_comment_username;
		public TextView item_comment_time;
		public TextView item_comment_content;
		public TextView ly_comment03;
	}

}
