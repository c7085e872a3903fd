/*
 * Shows a list of pets, one row per map in the data list. getView inflates pet_item once for each
 * new row and caches its views in a holder stored as the row's tag. On every bind it fills the
 * name, age, type and description, picks a sex icon, and has Glide load the pet photo from the
 * server. Recycled rows only rebind data and never look up views again.
 */
package com.dalvodor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalvodor.activity.R;
import com.dalvodor.utils.UnicodeUtil;
import com.dalvodor.view.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class PetListAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;//得到一个LayoutInfalter对象用来导入布局
	/**
	 * Each map is one row; getView reads the keys item_tv_pet_name, item_tv_pet_age,
	 * item_tv_pet_type, item_tv_pet_content, item_tv_pet_sex and item_iv_pet_01. The list
	 * reference is stored as given, so edits to it show up after the host calls
	 * notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, Object>> data;
	private Context context;

    public PetListAdapter(Context context,ArrayList<HashMap<String, Object>> data){
        this.context=context;
        this.data=data;
        this.layoutInflater=LayoutInflater.from(context);
    }

    //组件集合，对应pet_item.xml中的控件
	public final class PetList{
		public RoundImageView item_iv_pet_01;
		public ImageView item_iv_pet_sex;
		public LinearLayout ll_pet_item;
		public TextView item_tv_pet_name;
		public TextView item_tv_pet_age;
		public TextView item_tv_pet_type;
		public TextView item_tv_pet_content;
	}
	public int getCount(){
		return data.size();
	}

	@Override
	public Object getItem(int arg0){
		return data.get(arg0);//这个方法返回了data中的每一个数据
	}

	@Override
	public long getItemId(int arg0){
		// The row position doubles as the id, so an item's id changes when rows before it are
		// added or removed.
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent){
		PetList petList=null;

        // Only a fresh row inflates the layout and runs findViewById; the holder kept in the tag
        // lets a recycled row skip those lookups.
        if (convertView == null) {
            petList=new PetList();
            //获得组件，实例化组件
            convertView=layoutInflater.inflate(R.layout.pet_item, null);
            petList.item_iv_pet_01=(RoundImageView) convertView.findViewById(R.id.iv_pet_01);
            petList.item_iv_pet_sex= (ImageView) convertView.findViewById(R.id.iv_pet_sex);
            petList.item_tv_pet_name=(TextView)convertView.findViewById(R.id.tv_pet_name);
            petList.item_tv_pet_age=(TextView)convertView.findViewById(R.id.tv_pet_age);
            petList.item_tv_pet_type=(TextView)convertView.findViewById(R.id.tv_pet_type);
            petList.item_tv_pet_content=(TextView)convertView.findViewById(R.id.tv_pet_content);
            petList.ll_pet_item= (LinearLayout) convertView.findViewById(R.id.ll_pet_item);

            convertView.setTag(petList);
        } else {
            petList = (PetList)convertView.getTag();
        }

        //绑定数据
        petList.item_tv_pet_name.setText(UnicodeUtil.unicodeToString((String) data.get(position).get("item_tv_pet_name")));
        // Age is shown as stored, without the unicode decoding applied to name, type and content.
        petList.item_tv_pet_age.setText((String) data.get(position).get("item_tv_pet_age"));
        petList.item_tv_pet_type.setText(UnicodeUtil.unicodeToString((String) data.get(position).get("item_tv_pet_type")));
        petList.item_tv_pet_content.setText(UnicodeUtil.unicodeToString((String) data.get(position).get("item_tv_pet_content")));
        // Sex is decoded, then compared with the literal. A match shows the male icon and any
        // other value shows the female one, so a recycled row's icon is reset on every bind.
        if (UnicodeUtil.unicodeToString((String) data.get(position).get("item_tv_pet_sex")).equals("公")){
            petList.item_iv_pet_sex.setImageResource(R.drawable.male);
        } else {
			petList.item_iv_pet_sex.setImageResource(R.drawable.female);
		}
		// The stored image path is appended to the server base address. Glide center-crops the
		// image, shows the loading drawable until it arrives, then fades it in. Any exception is
		// printed, and the row is still returned.
		try{
			Glide.with(context).load("http://www.petcommunity.example/servlet/"+data.get(position).get("item_iv_pet_01"))
					.centerCrop().placeholder(R.drawable.icon_img_loading).crossFade().into(petList.item_iv_pet_01);
		}catch(Exception e){
			e.printStackTrace();
		}
		return convertView;
	}
}
