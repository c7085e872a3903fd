/*
 * Shows the details of one foster order handed over in the launching Intent's extras, with the
 * order object under "order_info" plus "type", "price" and "ID" strings. onCreate reads those
 * extras, binds the header fields, and then calls addOrderView to inflate one row per suborder
 * into the list container. The back image is the only clickable view, and it closes the screen.
 */
package com.dalvodor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvodor.bean.FosterPersonalFinishSendOrder;
import com.dalvodor.bean.FosterPersonalSuborderBean;
import com.dalvodor.utils.DateTimeUtils;
import com.dalvodor.utils.UnicodeUtil;
import com.dalvodor.view.RoundImageView;

import java.util.List;

/**
 * 代养订单详情界面
 */
public class FosterageOrderInfoActivity extends Activity implements View.OnClickListener{

	private ImageView back;
	

	private TextView tv_foia_id,tv_foia_time,tv_foia_days,tv_foia_name,tv_foia_phone;
	/**
	 * Static, so every instance of this screen shares it, and each onCreate overwrites it with the
	 * Intent's value.
	 */
	private static String ID = "1";
	private static String price = "1";
	private TextView tv_foia_address,tv_foia_remark,tv_foia_allmoney,title,tv_foia_sonordernum;
	

	private LinearLayout llOrder;// 订单列表容器
	/**
	 * Expected to hold "personal" or "shop".
	 */
	private static String type = "1";// 订单类型：personal 或 shop
	private LayoutInflater inflater; // 生产所需要的xml文件的LayoutInflater对象
	/**
	 * Holds only the row inflated last, because addOrderView replaces it on each pass of its loop.
	 */
	private RelativeLayout llOrderView;// 定义一个View对象，用来显示单个订单
	private OrderList orderList;// 定义一个内部类对象
    private List<FosterPersonalSuborderBean> fosterPersonalSuborderBeans;
	private FosterPersonalFinishSendOrder fosterPersonalFinishSendOrder;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fosterage_order_info);
		
		Bundle b=this.getIntent().getExtras();
		// Requires the extras bundle and the "order_info" entry to be present, because the
		// suborder list is read from it right after.
		fosterPersonalFinishSendOrder = (FosterPersonalFinishSendOrder) b.getSerializable("order_info");
		// The "type" extra must be present, because equals is called on it below.
		type = b.getString("type");
		price = b.getString("price");
		ID = b.getString("ID");
		fosterPersonalSuborderBeans = fosterPersonalFinishSendOrder.getFosterPersonalSuborderBeans();
		inflater = LayoutInflater.from(this);
		
		title = (TextView) findViewById(R.id.title_tv);
		tv_foia_id = (TextView) findViewById(R.id.tv_foia_id);
		tv_foia_time = (TextView) findViewById(R.id.tv_foia_time);
		tv_foia_days = (TextView) findViewById(R.id.tv_foia_days);
		tv_foia_name = (TextView) findViewById(R.id.tv_foia_name);
		tv_foia_phone = (TextView) findViewById(R.id.tv_foia_phone);
		tv_foia_address = (TextView) findViewById(R.id.tv_foia_address);
		tv_foia_remark = (TextView) findViewById(R.id.tv_foia_remark);
		tv_foia_allmoney = (TextView) findViewById(R.id.tv_foia_allmoney);
		tv_foia_sonordernum = (TextView) findViewById(R.id.tv_foia_sonordernum);
		back = (ImageView) findViewById(R.id.back_img);
		llOrder = (LinearLayout)findViewById(R.id.ly_foia_list);

		back.setOnClickListener(this);

		title.setVisibility(View.VISIBLE);
		back.setVisibility(View.VISIBLE);
		
		//显示标题
		if (type.equals("personal")) {
			title.setText(UnicodeUtil.unicodeToString(fosterPersonalFinishSendOrder.getUsername()));
		}else if (type.equals("shop")) {
			title.setText(UnicodeUtil.unicodeToString(fosterPersonalFinishSendOrder.getUsername()));
		}
		
		tv_foia_id.setText(ID);
		tv_foia_time.setText(DateTimeUtils.getOnlyDate(fosterPersonalFinishSendOrder.getStarttime()));
		// Appends the day unit, so 3 days shows as "3天".
		tv_foia_days.setText(fosterPersonalFinishSendOrder.getDays() + "天");
		tv_foia_phone.setText(fosterPersonalFinishSendOrder.getPhone() + "");
		tv_foia_remark.setText(UnicodeUtil.unicodeToString(fosterPersonalFinishSendOrder.getRemark()));
		tv_foia_address.setText(UnicodeUtil.unicodeToString(fosterPersonalFinishSendOrder.getAddress()));
		tv_foia_name.setText(UnicodeUtil.unicodeToString(fosterPersonalFinishSendOrder.getUsername()));
		tv_foia_allmoney.setText(price + "元");
		// Turned into a String because TextView.setText(int) would treat the number as a resource
		// id; an empty list shows "0".
		tv_foia_sonordernum.setText(fosterPersonalSuborderBeans.size()+"");
		addOrderView(fosterPersonalSuborderBeans);
		
	}
	
	/**
	 * 
	 * @param fosterageOrderBeans
	 *            订单信息List
	 */
	private void addOrderView(List<FosterPersonalSuborderBean> fosterageOrderBeans) {

		// Appends one row per suborder in list order, so an empty list adds nothing to the
		// container.
		for (int i = 0; i < fosterageOrderBeans.size(); i++) {
			// Inflated without a parent so it is not attached yet; addView below attaches it to
			// llOrder.
			llOrderView = (RelativeLayout)inflater.inflate(R.layout.fosterage_shopping_item, null);
			orderList = new OrderList();
			orderList.ivUserLogo = (RoundImageView) llOrderView.findViewById(R.id.iv_fs);
			orderList.name = (TextView) llOrderView.findViewById(R.id.tv_fs_name);
			orderList.type = (TextView) llOrderView.findViewById(R.id.tv_fs_type);
			orderList.price = (TextView) llOrderView.findViewById(R.id.tv_fs_price);
			orderList.iv_fs_delect = (ImageView) llOrderView.findViewById(R.id.iv_fs_delect);

			// The name view is used to show the suborder's id.
			orderList.name.setText(fosterageOrderBeans.get(i).getOrder_id()+"");
			orderList.type.setText("");
			// Prefixes the yuan sign to the forecast cost, so a cost of 50 shows as "￥50".
			orderList.price.setText("￥"+fosterageOrderBeans.get(i).getForecastcost());

			llOrder.addView(llOrderView);
		}
	}
	@Override
	public void onClick(View v) {
		// Only the back image is handled; clicks from other views fall through to default.
		switch (v.getId()) {
		case R.id.back_img:
			this.finish();
			break;

		default:
			break;
		}
	}
	/**
	 * Holds the views looked up inside one inflated row so they can be filled in.
	 */
	private class OrderList {
		public RoundImageView ivUserLogo;
		public TextView name;
		public TextView type;
		public TextView price;
		public ImageView iv_fs_delect;
	}
}
