/*
 * Feeds a dropdown list of search suggestions, each row showing a name and an arrow icon. Tapping
 * the arrow copies that row's name into the EditText passed to the constructor. Rows reuse their
 * views through a holder kept in the view tag.
 */
package com.dalvodor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvodor.activity.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 搜索栏下拉列表
 */
public class SearchListAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;//得到一个LayoutInfalter对象用来导入布局
	private ArrayList<HashMap<String, Object>> data;
	/**
	 * Target of the arrow taps; the adapter only writes text into it.
	 */
	private EditText editText;
	private Context context;

    public SearchListAdapter(Context context, ArrayList<HashMap<String, Object>> data, EditText editText) {
        this.context=context;
        this.data=data;
        this.layoutInflater=LayoutInflater.from(context);
        this.editText=editText;
    }

    //组件集合，对应search_item.xml中的控件
	public final class SearchList {
		public ImageView item_iv_up;
		public TextView item_tv_nameTextView;
	}

    public int getCount() {
		return data.size();
	}

    @Override
	public Object getItem(int arg0) {
		return data.get(arg0);
	}

    @Override
	public long getItemId(int arg0) {
		return arg0;
	}

    @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SearchList holder = null;

        // A new row inflates search_item and caches its two views in the holder tag; a recycled
        // row reads them back.
        if (convertView == null) {
            holder = new SearchList();
			//获得组件，实例化组件
			convertView = layoutInflater.inflate(R.layout.search_item, null);
			holder.item_iv_up=(ImageView) convertView.findViewById(R.id.iv_searchitem_up);
			holder.item_tv_nameTextView =(TextView)convertView.findViewById(R.id.tv_searchitem_name);

            convertView.setTag(holder);
        } else {
            holder = (SearchList) convertView.getTag();
        }

        holder.item_tv_nameTextView.setText((String) data.get(position).get("item_tv_nameTextView"));

        // 给名称赋值供后面点击时的替换
		final String name = (String) data.get(position).get("item_tv_nameTextView");
		holder.item_iv_up.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editText.setText(name);
			}
		});
		return convertView;
	}
}
