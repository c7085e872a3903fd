/*
 * Lists machines from string-keyed maps, showing each name with a green 在线 or gray 离线 indicator
 * chosen by its online value. Tapping a row opens MachineInfoActivity with the machine's id,
 * online, code and name. getView binds through a holder cached as the row's tag, inside a single
 * try block.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvodor.activity.MachineInfoActivity;
import com.dalvodor.activity.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MachineAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater layoutInflater;
	private ArrayList<HashMap<String, Object>> data;
	/**
	 * Holder of the row bound most recently; each getView call overwrites it before use, so it
	 * carries nothing between rows.
	 */
	private MachineList machine;

	public MachineAdapter(Context context, ArrayList<HashMap<String, Object>> data) {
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Any exception, such as a non-numeric online value, is printed and the view is returned
		// as far as it was bound, which may leave a recycled row's earlier state showing.
		try {
			if (convertView == null) {
				machine = new MachineList();
				convertView = layoutInflater.inflate(R.layout.machine_item, null);

				machine.ivState = (ImageView) convertView.findViewById(R.id.iv_machine_state);
				machine.tvName = (TextView) convertView.findViewById(R.id.tv_machine_name);
				machine.tvState = (TextView) convertView.findViewById(R.id.tv_machine_state);
				machine.rlMachineItem = (RelativeLayout) convertView.findViewById(R.id.rl_machine_item);

				convertView.setTag(machine);
			} else {
				machine = (MachineList) convertView.getTag();
			}
			// online is parsed from its string form; only 0 counts as online, and any other
			// number, e.g. 1, shows offline.
			int online = Integer.parseInt(data.get(position).get("online") + "");
			if (online == 0) {
				machine.ivState.setImageResource(R.drawable.circle_green);
				machine.ivState.setVisibility(View.VISIBLE);
				machine.tvState.setText("在线");
			} else {
				machine.ivState.setImageResource(R.drawable.circle_gray);
				machine.ivState.setVisibility(View.VISIBLE);
				machine.tvState.setText("离线");
			}
			machine.tvName.setText((String) data.get(position).get("name"));
			// The listener reads data.get(position) when tapped, not when bound, so it sends
			// whatever the list holds at that position at that moment.
			machine.rlMachineItem.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Bundle b = new Bundle();
					b.putString("id", data.get(position).get("id") + "");
					b.putString("online", data.get(position).get("online") + "");
					b.putString("code", (String) data.get(position).get("code"));
					b.putString("name", (String) data.get(position).get("name"));

					Intent intent = new Intent(context, MachineInfoActivity.class);
					intent.putExtras(b);
					context.startActivity(intent);
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Holder kept as each row's tag, so the four views are looked up once per inflated row.
	 */
	public final class MachineList {
		public ImageView ivState;
		public TextView tvName;
		public TextView tvState;
		public RelativeLayout rlMachineItem;
	}

}
