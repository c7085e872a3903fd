/*
 * Fills grid cells of grid_concern_item with each map's item_concern_type text. A delete icon is
 * shown or hidden according to the isDel flag passed at construction.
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

import com.dalvodor.activity.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ConcernGridviewAdapter extends BaseAdapter {
    /**
     * Read only when a cell is first inflated, so a later change affects newly inflated cells but
     * not recycled ones.
     */
    protected boolean isDel;
    private Context context;
    private LayoutInflater layoutInflater;
    private ArrayList<HashMap<String, Object>> data;

    public ConcernGridviewAdapter(Context context,
            ArrayList<HashMap<String, Object>> data, boolean isDel) {
        this.context = context;
        this.data = data;
        this.isDel = isDel;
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
        ConcernList holder = new ConcernList();
        if (v == null) {
            v = layoutInflater.inflate(R.layout.grid_concern_item, null);
            holder.item_concern_type = (TextView) v
                    .findViewById(R.id.tv_concern_con);
            holder.ly_concern_con = (LinearLayout) v
                    .findViewById(R.id.ly_concern_con);
            holder.del = (ImageView) v.findViewById(R.id.iv_concern_del);
            // Visibility is set only on inflation, so a recycled cell keeps the setting it was
            // created with. That matches here because every cell reads the same flag.
            if (isDel == true) {
                holder.del.setVisibility(View.VISIBLE);
            } else {
                holder.del.setVisibility(View.GONE);
            }
            v.setTag(holder);// 主动调用View的setTag()方法将数据装配上去
        } else {
            holder = (ConcernList) v.getTag();// 获取该View对象的Tag Holder
        }

        // Rewritten on every call so a recycled cell shows the current type.
        holder.item_concern_type.setText((String) data.get(i).get("item_concern_type"));
        String con_id = "" + data.get(i).get("type_id");

        return v;
    }

    public final class ConcernList {
        public TextView item_concern_type;
        public LinearLayout ly_concern_con;
        public ImageView del;
    }

}
