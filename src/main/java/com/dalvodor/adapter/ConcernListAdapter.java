/*
 * Lists followed users as rows of avatar, sex icon, VIP badge, name, age, business and telephone,
 * all taken from maps of string fields. getView reuses the tagged holder of a recycled row and
 * rewrites every field for the current position. It picks the icons from the VIP and sex values
 * and sets a row click that opens PersonalCenterActivity with the user's Unicode-escaped name. The
 * avatar is loaded last with Glide.
 */
package com.dalvodor.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalvodor.activity.PersonalCenterActivity;
import com.dalvodor.activity.R;
import com.dalvodor.utils.UnicodeUtil;
import com.dalvodor.view.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class ConcernListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater layoutInflater;
	private ArrayList<HashMap<String, Object>> data;

	public ConcernListAdapter(Context context,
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
	public View getView(final int i, View v, ViewGroup parents) {
		ConcernList holder = new ConcernList();
		if (v == null) {
			v = layoutInflater.inflate(R.layout.concern_list, null);
			holder.item_iv_concern_01 = (RoundImageView) v
					.findViewById(R.id.iv_concern_01);
			holder.item_iv_concern_sex = (ImageView) v
					.findViewById(R.id.iv_concern_sex);
			holder.item_tv_concern_name = (TextView) v
					.findViewById(R.id.tv_concern_name);
			holder.item_tv_concern_age = (TextView) v
					.findViewById(R.id.tv_concern_age);
			holder.item_tv_concern_business = (TextView) v
					.findViewById(R.id.tv_concern_business);
			holder.item_tv_concern_tel = (TextView) v
					.findViewById(R.id.tv_concern_tel);
			holder.item_iv_concern_vip = (ImageView) v
					.findViewById(R.id.iv_concern_vip);

			v.setTag(holder);
		} else {
			holder = (ConcernList) v.getTag();
		}

		// 每次都按当前位置绑定数据，避免复用的View显示旧内容
		holder.item_tv_concern_name.setText((String) data.get(i).get("item_tv_concern_name"));
		holder.item_tv_concern_age.setText((String) data.get(i).get("item_tv_concern_age"));
		holder.item_tv_concern_business.setText((String) data.get(i).get("item_tv_concern_business"));
		holder.item_tv_concern_tel.setText((String) data.get(i).get("item_tv_concern_tel"));

		// Calling equals on the cast value requires item_iv_concern_vip to be a non-null String.
		// Exactly "0" shows the badge, and any other value hides it.
		if (((String) data.get(i).get("item_iv_concern_vip")).equals("0")) {
			holder.item_iv_concern_vip.setVisibility(View.VISIBLE);
		} else {
			holder.item_iv_concern_vip.setVisibility(View.GONE);
		}

		// Only the exact value 男 gives the male icon. Every other non-null value, including an
		// empty one, gives the female icon, and a null value throws.
		if (((String) data.get(i).get("item_iv_concern_sex")).equals("男")) {
			holder.item_iv_concern_sex
					.setImageResource(R.drawable.male);
		} else {
			holder.item_iv_concern_sex
					.setImageResource(R.drawable.female);
		}

		 // The listener is replaced on every bind, so a recycled row opens the user it now
		 // displays.
		 v.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View view) {
		            Bundle bundle = new Bundle();
		            Intent intent = new Intent(context,PersonalCenterActivity.class);
		            bundle.putString("isMine", "1");
		            // The name is read from data when the click happens, so it reflects whatever
		            // entry is at position i at that moment.
		            bundle.putString("account",UnicodeUtil.stringToUnicode((String) data.get(i).get("item_tv_concern_name")));
		            intent.putExtras(bundle);
		            context.startActivity(intent);
		        }		    
		    });
		//图片设置
		try{
			// Failures are logged. The texts and icons above are already set, so the row still
			// shows them.
			Glide.with(context)
			.load("http://www.vendor.example/servlet/" + data.get(i).get("item_iv_concern_01"))
			.centerCrop()
			.placeholder(R.drawable.icon_img_loading)
			.crossFade()
			.into(holder.item_iv_concern_01);

		}catch(Exception e){
			e.printStackTrace();
		}
		return v;
	}

	/**
	 * Holds the row's child views so the lookups happen only when a row is first inflated.
	 */
	public final class ConcernList {

		public RoundImageView item_iv_concern_01;
		public ImageView item_iv_concern_sex;
		public ImageView item_iv_concern_vip;
		public TextView item_tv_concern_name;
		public TextView item_tv_concern_age;
		public TextView item_tv_concern_business;
		public TextView item_tv_concern_tel;
	}

}
