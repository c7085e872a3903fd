/*
 * Backs the list of goods on the shopping home screen. Each map supplies an image resource id, a
 * name, a description and a price, which getView binds into a recycled shopping_home_item row.
 * Tapping anywhere on a row's layout starts ShoppingOrderActivity from the adapter's context with
 * no extras, so every row opens the same screen.
 */
package com.dalvodor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvodor.activity.R;
import com.dalvodor.activity.ShoppingOrderActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class ShoppingHomeAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;//得到一个LayoutInfalter对象用来导入布局
	/**
	 * Each map must hold item_image_goods as an Integer resource id and the three text keys as
	 * Strings; values of other types fail the casts in getView.
	 */
	private ArrayList<HashMap<String, Object>> data;
	private Context context;

    public ShoppingHomeAdapter(Context context,ArrayList<HashMap<String, Object>> data){
        this.context=context;
        this.data=data;
        this.layoutInflater=LayoutInflater.from(context);
    }

    //组件集合，对应shopping_home_item.xml中的控件
	public final class ShoppingList{
		public ImageView image_goods;
		public TextView item_goods_name;
		public TextView item_goods_content;
		public TextView item_goods_price;
		public LinearLayout ly_shopping;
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
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent){
		ShoppingList shoppingList=null;

        // Views are looked up once per inflated row and kept in the tag, so scrolling only rebinds
        // data.
        if (convertView == null) {
            shoppingList=new ShoppingList();
            //获得组件，实例化组件
            convertView=layoutInflater.inflate(R.layout.shopping_home_item, null);
			shoppingList.image_goods=(ImageView) convertView.findViewById(R.id.iv_goods);
			shoppingList.item_goods_name=(TextView)convertView.findViewById(R.id.tv_homeitem_name);
			shoppingList.item_goods_content=(TextView)convertView.findViewById(R.id.tv_homeitem_content);
			shoppingList.item_goods_price=(TextView)convertView.findViewById(R.id.tv_homeitem_price);
			shoppingList.ly_shopping=(LinearLayout) convertView.findViewById(R.id.ly_shopping);
			
            convertView.setTag(shoppingList);
        } else {
            shoppingList = (ShoppingList)convertView.getTag();
        }
		
    	//绑定数据
		shoppingList.image_goods.setBackgroundResource((Integer) data.get(position).get("item_image_goods"));
		shoppingList.item_goods_name.setText((String) data.get(position).get("item_goods_name"));
		shoppingList.item_goods_content.setText((String) data.get(position).get("item_goods_content"));
		shoppingList.item_goods_price.setText((String) data.get(position).get("item_goods_price"));

		// The listener is set on every bind and replaces the one left from the row's earlier use;
		// it carries no row data.
		shoppingList.ly_shopping.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				context.startActivity(new Intent(context,ShoppingOrderActivity.class));
			}
		});

		return convertView;
	}
}
