/*
 * Adapts a list of shipping-address maps to shopping_address_item rows, reusing each row's holder
 * through its view tag. Only the name, telephone and address texts are written per row.
 */
package com.dalvodor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvodor.activity.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AddressListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater layoutInflater;
	private ArrayList<HashMap<String, Object>> data;

	public AddressListAdapter(Context context,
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
	public View getView(int i, View v, ViewGroup vg) {
		// When a recycled view arrives, the holder stored in its tag replaces this one.
		AddressList holder = new AddressList();
		if (v == null) {
			v = layoutInflater.inflate(R.layout.shopping_address_item, null);
			holder.image_select_address = (ImageView) v
					.findViewById(R.id.iv_shoppingaddress_select);
			holder.item_address_name = (TextView) v
					.findViewById(R.id.tv_shoppingaddress_name);
			holder.item_address_telephone = (TextView) v
					.findViewById(R.id.tv_shoppingaddress_telephone);
			holder.item_address_addressname = (TextView) v
					.findViewById(R.id.tv_shoppingaddress_addressname);
          
            holder.item_address_default = (TextView) v
                    .findViewById(R.id.tv_shoppingaddress_default);
			
			v.setTag(holder);
		}
		else {
			holder = (AddressList) v.getTag();// 获取该View对象的Tag Holder
		}
		
		// Each key must map to a String or null because of the cast. The texts are rewritten on
		// every call, so a recycled row shows the current address rather than the old one.
		holder.item_address_name.setText((String) data.get(i).get("item_address_name"));
		holder.item_address_telephone.setText((String) data.get(i).get("item_address_telephone"));
		holder.item_address_addressname
				.setText((String) data.get(i).get("item_address_addressname"));

		return v;
	}

	/**
	 * Caches the row's child views, so findViewById runs only when a row is first inflated.
	 */
	public final class AddressList {

		public ImageView image_select_address;
		public TextView item_address_name;
		public TextView item_address_telephone;
		public TextView item_address_addressname;		
		public TextView item_address_default;
	}

}
