/*
 * Shows a list of shipping addresses to pick from, plus a button that opens EditAddressActivity.
 * The list is built from three fixed parallel arrays, one HashMap per entry, and handed to
 * AddressListAdapter.
 */
package com.dalvodor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvodor.adapter.AddressListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class ShoppingAddressSelectActivity extends Activity implements View.OnClickListener {
	private Button btn_shoppingaddress_maneger;
	private ListView listView1;
	private Handler mHandler;
	private ArrayList<HashMap<String, Object>> list;
	private AddressListAdapter adapter1;
	private ImageView back;
	private TextView title;

	/**
	 * initData reads the three arrays by the same index, so they must stay equal in length; the
	 * loop takes its bound from the address array.
	 */
	private String[] item_address_name = { "张三", "李四", "王五" };
	private String[] item_address_telephone = { "12345678901", "09876543211", "12345098760" };
	private String[] item_address_addressname = { "示例省示例市示例镇示例路1号", "示例省示例市示例镇示例路1号", "示例省示例市示例镇示例路1号" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_address_select);

		back = (ImageView) findViewById(R.id.back_img);
		title = (TextView) findViewById(R.id.title_tv);
		btn_shoppingaddress_maneger = (Button) findViewById(R.id.btn_shoppingaddress_maneger);
		listView1 = (ListView) findViewById(R.id.list_shoppingaddress);

		back.setOnClickListener(this);
		btn_shoppingaddress_maneger.setOnClickListener(this);

		// The list must exist before initData, which appends to it, and must be filled before the
		// adapter is created from it.
		list = new ArrayList<HashMap<String, Object>>();
		initData();
		adapter1 = new AddressListAdapter(this, list);
		listView1.setAdapter(adapter1);
		listView1.setFocusable(false);
		mHandler = new Handler();

		back.setVisibility(View.VISIBLE);
		title.setVisibility(View.VISIBLE);
		title.setText("选择地址");

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_img:
			finish();
			break;

		case R.id.btn_shoppingaddress_maneger:
			startActivity(new Intent(this, EditAddressActivity.class));
			break;
		}

	}

	private ArrayList<HashMap<String, Object>> initData() {

		// Each map uses the array names as keys; for example, entry 0 maps item_address_name to
		// the first name and item_address_telephone to the first number.
		for (int i = 0; i < item_address_addressname.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("item_address_addressname", item_address_addressname[i]);
			map.put("item_address_name", item_address_name[i]);
			map.put("item_address_telephone", item_address_telephone[i]);
			list.add(map);
		}

		// Returns the same field it filled, so the return value and list are one object.
		return list;
	}

}
