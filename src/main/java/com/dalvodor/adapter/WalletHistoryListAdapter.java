/*
 * Shows wallet transaction history rows. The title, detail and time are shown as stored text. The
 * amount is stored in hundredths; getView formats it to two decimals, colors it by sign and
 * prefixes a plus when it is not negative. Rows reuse their views through a holder kept in the
 * view tag.
 */
package com.dalvodor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvodor.activity.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class WalletHistoryListAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;//得到一个LayoutInfalter对象用来导入布局
	private ArrayList<HashMap<String, Object>> data;
	private Context context;

    public WalletHistoryListAdapter(Context context,ArrayList<HashMap<String, Object>> data){
        this.context=context;
        this.data=data;
        this.layoutInflater=LayoutInflater.from(this.context);
    }

    //组件集合，对应wallet_history_item.xml中的控件
	public final class HistoryList{
		public TextView tvTitle;
		public TextView tvDetail;
		public TextView tvTime;
		public TextView tvMoney;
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
		HistoryList historyList=null;

        if (convertView == null) {
            historyList=new HistoryList();
            //获得组件，实例化组件
            convertView = layoutInflater.inflate(R.layout.wallet_history_item, null);
            historyList.tvTitle = (TextView)convertView.findViewById(R.id.tv_wallet_history_title);
            historyList.tvDetail = (TextView)convertView.findViewById(R.id.tv_wallet_history_detail);
            historyList.tvTime = (TextView)convertView.findViewById(R.id.tv_wallet_history_time);
            historyList.tvMoney = (TextView)convertView.findViewById(R.id.tv_wallet_history_money);
            convertView.setTag(historyList);
        } else {
            historyList = (HistoryList)convertView.getTag();
        }

		// A failure here, such as a non-integer money value, is printed, and the row is returned
		// with whatever its views held from an earlier bind.
		try {
			historyList.tvTitle.setText((String)data.get(position).get("title"));
			historyList.tvDetail.setText((String)data.get(position).get("detail"));
			historyList.tvTime.setText((String)data.get(position).get("time"));

			// money is an integer in hundredths, so 1234 becomes "12.34" and -500 becomes "-5.00";
			// DecimalFormat writes the minus sign itself.
			int money = Integer.parseInt(""+data.get(position).get("money"));
			DecimalFormat df =new DecimalFormat("0.00");
			String mStr = df.format((double)money*0.01);
			// Zero counts as income: it gets the second color and shows "+0.00".
			if (money<0){
				historyList.tvMoney.setTextColor(colorRed);
			}else {
				historyList.tvMoney.setTextColor(colorGreen);
				mStr = "+"+mStr;
			}
			historyList.tvMoney.setText(mStr);
		}catch (Exception e){
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Parsed once when the class loads and shared by all instances; the first color marks negative
	 * amounts and the second marks all others.
	 */
	private static final int colorRed = Color.parseColor("#ff9900");
	private static final int colorGreen = Color.parseColor("#99cc33");
}
