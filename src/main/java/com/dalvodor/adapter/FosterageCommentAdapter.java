/*
 * Binds comment entries, each a map of field names to values, to recycled rows showing an avatar
 * loaded with Glide, a name, time, date, type, body text and a star rating of up to five. Rows are
 * reused through a CommentList holder stored as the view's tag, and every bind sets all of these
 * again so a reused row shows only the current comment.
 */
package com.dalvodor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalvodor.activity.R;
import com.dalvodor.view.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class FosterageCommentAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private Context context;
	private ArrayList<HashMap<String, Object>> data = null;
	protected boolean isComment = false;
	/**
	 * Star view ids in display order; getView shows as many of them, from the first, as the
	 * rating.
	 */
	private int[] imgs={R.id.iv_fosterage_star1,R.id.iv_fosterage_star2,
			R.id.iv_fosterage_star3,R.id.iv_fosterage_star4,R.id.iv_fosterage_star5};
	/**
	 * One field for the whole adapter: each getView call points it at the holder of the row being
	 * bound, so it follows the most recently bound row.
	 */
	CommentList commentList = null;
	public FosterageCommentAdapter(Context context,ArrayList<HashMap<String, Object>> data){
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
		
		if (convertView == null) {
			commentList = new CommentList();
			convertView = layoutInflater.inflate(
					R.layout.fosterage_comment_item, null);
			commentList.item_comment_userimg = (RoundImageView) convertView.findViewById(R.id.img_fosteragecomment);
			commentList.item_comment_username = (TextView) convertView
					.findViewById(R.id.tv_fosteragecomment_name);
			commentList.item_comment_time = (TextView) convertView
					.findViewById(R.id.tv_fosteragecomment_time);
			commentList.item_comment_date = (TextView) convertView
					.findViewById(R.id.tv_fosteragecomment_date);
			commentList.item_comment_type = (TextView) convertView
					.findViewById(R.id.tv_fosteragecomment_type);
			commentList.item_comment_big = (TextView) convertView
					.findViewById(R.id.tv_fosteragecomment_big);
			convertView.setTag(commentList);
		} else {
			commentList = (CommentList) convertView.getTag();
		}
		// Must be an integer string from 0 to 5. A value above 5 shows five stars, and a
		// non-number throws.
		int start_num=Integer.parseInt((String) data.get(position).get("item_comment_star_num"));
		// Show one star per rating point, on every bind, so a recycled row hides the stars of its
		// earlier comment
		for(int i=0;i<imgs.length;i++){
			// After the loop this field holds the fifth star.
			commentList.item_comment_startnum = (ImageView) convertView.findViewById(imgs[i]);
			// For example, rating 3: i 0 to 2 show stars 1 to 3 and i 3 and 4 hide stars 4 and 5;
			// a rating of 0 or below hides all five.
			commentList.item_comment_startnum.setVisibility(i<start_num ? View.VISIBLE : View.GONE);
		}
		// An exception from the Glide call is printed, and the text fields below are still set.
		try {
			Glide.with(context).load("http://www.pet-service.example/appServlet/" + data.get(position).get("item_comment_userimg")).centerCrop().placeholder(R.drawable.icon_img_loading).crossFade().into(commentList.item_comment_userimg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Each value must be a String or null; any other type throws ClassCastException.
		commentList.item_comment_username.setText((String) data.get(position).get(
				"item_comment_username"));
		commentList.item_comment_time.setText((String) data.get(position).get(
				"item_comment_time"));
		commentList.item_comment_date.setText((String) data.get(position).get(
				"item_comment_date"));
		commentList.item_comment_type.setText((String) data.get(position).get(
				"item_comment_type"));
		commentList.item_comment_big.setText((String) data.get(position).get(
				"item_comment_big"));
		return convertView;
	}
	/**
	 * Filled once per inflated row except the star field, which getView reassigns on every bind.
	 */
	public final class CommentList {
		public RoundImageView item_comment_userimg;
		public ImageView  item_comment_startnum;
		public TextView  item_comment_username;
		public TextView  item_comment_time;
		public TextView  item_comment_date;
		public TextView  item_comment_type;
		public TextView  item_comment_big;
	}

}
