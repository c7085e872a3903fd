/*
 * Binds fostering-order rows from a list of string-keyed maps, each row showing a logo, name,
 * zero-padded order number, trimmed time, a status label, and a price or buttons chosen by the
 * numeric status. Each getView call reuses a recycled row's holder, recomputes the total into the
 * shared price field, then attaches fresh listeners that capture that row's values. The pay,
 * comment and row taps start FormPayActivity, AddFosterageCommentActivity and
 * FosterageOrderInfoActivity with bundles. The cancel tap asks for confirmation in a DialogAlert,
 * runs cancleOrder on a background thread, and the handler then shows the result dialog.
 */
package com.dalvodor.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalvodor.activity.AddFosterageCommentActivity;
import com.dalvodor.activity.FormPayActivity;
import com.dalvodor.activity.FosterageOrderInfoActivity;
import com.dalvodor.activity.R;
import com.dalvodor.bean.FosterPersonalFinishSendOrder;
import com.dalvodor.bean.FosterPersonalSuborderBean;
import com.dalvodor.data.HttpConnect;
import com.dalvodor.data.StaticData;
import com.dalvodor.utils.UnicodeUtil;
import com.dalvodor.view.DialogAlert;
import com.dalvodor.view.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FosterageOrderListAdapter extends BaseAdapter {
	/**
	 * Indexed by the row's parsed status value, so the status string must parse to 0 through 9 or
	 * the lookup throws ArrayIndexOutOfBoundsException.
	 */
	private final static String[] STATUS = new String[] {
			"订单已完成", "等待商家接单", "等待预付款", "商家已接单", 
			"已提交预付款", "寄养进行中", "订单超过寄养日期", "已完成 - 等待付款","提交订单失败","订单预约超时"
	};
	/**
	 * cancleOrder appends the order id as the order_id query parameter, for every order whatever
	 * its types value.
	 */
	private final static String CANCLE_ORDER_PERSONAL = "http://www.server.example/appServlet/cancelFosterPersonalOrderAction.action";
	
	/**
	 * Holds the most recently created dialog; the cancel button and the handler each replace it
	 * with a new DialogAlert before showing it.
	 */
	private DialogAlert dialog;
    /**
     * Scratch total that each getView call resets to 0 and refills.
     */
    float price =0;
	private Context context;
	private LayoutInflater layoutInflater;
	/**
	 * Each map is read on every bind for the keys types, item_fola_img, order_info, num, name,
	 * time, beans and status; the adapter keeps the caller's list reference, so changes appear
	 * after notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, Object>> data;

	
	public FosterageOrderListAdapter(Context context,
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
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Created on the thread that constructs the adapter, so it runs on that thread's Looper;
	 * cancleOrder's worker sends it what 0 on success or -1 otherwise, and it shows a one-button
	 * result dialog whose callbacks do nothing. Returning false also lets the Handler's own
	 * handleMessage run.
	 */
	private Handler handler=new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			dialog=new DialogAlert(context, true);
			if (msg.what==0) {
				dialog.setContent("取消订单", "订单已取消！", "确定", "");
			}else {
				dialog.setContent("取消订单", "订单取消出错！", "确定", "");					
			}
			//设置回调
			dialog.setDialogCallback(new DialogAlert.Dialogconfirm() {
						                                 
						@Override
						public void dialogdo() {
						}
					}, new DialogAlert.Dialogcancel() {

						@Override
						public void dialogCancel() {
							}
					});
			dialog.show();
			return false;
		}
	});


	/**
	 * All four listeners are replaced on every call, so a recycled row never keeps the previous
	 * position's captured id, status, types or price.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final String types = (String) data.get(position).get("types");
		FosterageOrderList fosterageOrderList;
		// A new row inflates the layout once and caches its views in a holder set as the tag;
		// recycled rows get that holder back from the tag.
		if (convertView == null) {
			fosterageOrderList = new FosterageOrderList();
			convertView = layoutInflater.inflate(
					R.layout.fosterage_order_item, null);
			
			fosterageOrderList.llOrder = (LinearLayout) convertView
					.findViewById(R.id.ll_order);
			fosterageOrderList.logo = (RoundImageView) convertView
					.findViewById(R.id.iv_order_logo);
			fosterageOrderList.name = (TextView) convertView
					.findViewById(R.id.tv_order_name);
			fosterageOrderList.num = (TextView) convertView
					.findViewById(R.id.tv_order_num);
			fosterageOrderList.status = (TextView) convertView
					.findViewById(R.id.tv_order_status);
			fosterageOrderList.time = (TextView) convertView
					.findViewById(R.id.tv_order_time);
			fosterageOrderList.text = (TextView) convertView
					.findViewById(R.id.tv_order_text);
			fosterageOrderList.cancleBtn = (Button) convertView
					.findViewById(R.id.btn_cancle);
			fosterageOrderList.payBtn = (Button) convertView
					.findViewById(R.id.btn_pay);
			fosterageOrderList.commentBtn = (Button) convertView
					.findViewById(R.id.btn_comment);
			convertView.setTag(fosterageOrderList);
		} else {
			fosterageOrderList = (FosterageOrderList) convertView.getTag();
		}

		// 初始化控件
				
		Glide.with(context)
				.load("http://www.server.example/appServlet/" + data.get(position).get("item_fola_img"))
				.centerCrop().placeholder(R.drawable.ic_launcher)
				.crossFade().into(fosterageOrderList.logo);
		
		// The relative image path, which the logo above loads after the server base URL; a missing
		// value becomes "null" through concatenation.
		final String imgurl = "" + data.get(position).get("item_fola_img");
		// The serializable order object handed to FosterageOrderInfoActivity on a row tap.
		final FosterPersonalFinishSendOrder bean=(FosterPersonalFinishSendOrder) data.get(position).get("order_info");
		// num must be a decimal string; the parsed value is the order id used for paying,
		// commenting and cancelling.
		final int id = Integer.parseInt((String) data.get(position).get("num"));
		
		// Zero-pads to at least eight digits, e.g. 123 becomes "00000123"; longer ids are kept
		// whole.
		final String ID = String.format("%08d", id);
		final String name = UnicodeUtil.unicodeToString("" + data.get(position).get("name"));
		// Keeps characters 5 to 15, so the time string needs at least 16 characters; this is
		// passed as endTime to the comment screen.
		final String endTime = ("" + data.get(position).get("time")).substring(5, 16);
		String num = String.format("%08d", id);
		
		
		fosterageOrderList.num.setText(num);
		fosterageOrderList.name.setText(UnicodeUtil.unicodeToString((String) data.get(position).get("name")));
		String time = (String) data.get(position).get("time");
		time = time.substring(5, 16);
		fosterageOrderList.time.setText(time);

		// Sums getForecastcost over every suborder, e.g. suborders of 50.0 and 70.0 give 120.0,
		// and an empty list gives 0.0.
		List<FosterPersonalSuborderBean> beans = (List<FosterPersonalSuborderBean>) data.get(position).get("beans");
		price = 0;
		for (FosterPersonalSuborderBean fosterPersonalSuborderBean : beans) {
			price += fosterPersonalSuborderBean.getForecastcost();
		}
		// this row's price, which its listeners below read when tapped (the field then holds the
		// last bound row's)
		final float price = this.price;
		

		final int status = Integer.parseInt((String) data.get(position).get("status"));
		fosterageOrderList.status.setText(STATUS[status]);
		// A recycled row may show another status's price or buttons: all are hidden, and statuses
		// 0, 1, 2, 5, 6 and 7 show theirs; 3, 4, 8 and 9 show none.
		fosterageOrderList.text.setVisibility(View.GONE);
		fosterageOrderList.cancleBtn.setVisibility(View.GONE);
		fosterageOrderList.payBtn.setVisibility(View.GONE);
		fosterageOrderList.commentBtn.setVisibility(View.GONE);
		// Statuses that show a price show the full total; only statuses 1 and 2 can be cancelled,
		// and only status 0 can be commented on.
		switch(status){
				
			case 0://订单已完成
				fosterageOrderList.text.setVisibility(View.VISIBLE);
				fosterageOrderList.text.setText("￥"+price);
				fosterageOrderList.commentBtn.setVisibility(View.VISIBLE);
				break;
			case 1://等待商家接单
				fosterageOrderList.cancleBtn.setVisibility(View.VISIBLE);

				break;
			case 2://等待支付预付款
				fosterageOrderList.payBtn.setText("预付款 ￥"+price);
				fosterageOrderList.payBtn.setVisibility(View.VISIBLE);
				fosterageOrderList.cancleBtn.setVisibility(View.VISIBLE);
				break;
			case 5://寄养进行中
				fosterageOrderList.text.setVisibility(View.VISIBLE);
				fosterageOrderList.text.setText("￥"+price);
				break;
	
			case 6://订单超过寄养日期
				fosterageOrderList.text.setVisibility(View.VISIBLE);
				fosterageOrderList.text.setText("￥"+price);
				break;
	
			case 7://完成-等待付款
				fosterageOrderList.payBtn.setText("付款 ￥"+price);
				fosterageOrderList.payBtn.setVisibility(View.VISIBLE);
				break;
	
			default:
	
				break;
		}
				
		//付款
		fosterageOrderList.payBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("--", "pay: "+price);
				// FormPayActivity receives price*100/2.0 as a string, e.g. a total of 120.0 gives
				// "6000.0". Status 2 sends type 1 with a prepayment name; status 7 sends a balance
				// name with type 3 for personal orders and type 1 otherwise. Any other status does
				// nothing.
				if(types.equals("personal")){
					if(status==2){//支付预付款
						Intent intent = new Intent(context,FormPayActivity.class);
						Bundle bundle=new Bundle();
						bundle.putString("money", (price*100/2.0)+"");
						bundle.putString("goods_name", "宠物寄养(预付款)");
						// goods_content is the logged-in account from StaticData.user, run through
						// unicodeToString.
						bundle.putString("goods_content", UnicodeUtil.unicodeToString(StaticData.user.getAccount()));
						bundle.putInt("id", id);
						bundle.putInt("type", 1);
						intent.putExtras(bundle);
						context.startActivity(intent);
						
					}else if(status==7){//支付余额
						Intent intent = new Intent(context,FormPayActivity.class);
						Bundle bundle=new Bundle();
						bundle.putString("money", (price*100/2.0)+"");
						bundle.putString("goods_name", "宠物寄养(余额付款)");
						bundle.putString("goods_content", UnicodeUtil.unicodeToString(StaticData.user.getAccount()));
						bundle.putInt("id", id);
						bundle.putInt("type", 3);
						intent.putExtras(bundle);
						context.startActivity(intent);
					}
				}else{
					if(status==2){//支付预付款
						Intent intent = new Intent(context,FormPayActivity.class);
						Bundle bundle=new Bundle();
						bundle.putString("money", (price*100/2.0)+"");
						bundle.putString("goods_name", "宠物寄养(预付款)");
						bundle.putString("goods_content", UnicodeUtil.unicodeToString(StaticData.user.getAccount()));
						bundle.putInt("id", id);
						bundle.putInt("type", 1);
						intent.putExtras(bundle);
						context.startActivity(intent);
						
					}else if(status==7){//支付余额
						Intent intent = new Intent(context,FormPayActivity.class);
						Bundle bundle=new Bundle();
						bundle.putString("money", (price*100/2.0)+"");
						bundle.putString("goods_name", "宠物寄养(余额付款)");
						bundle.putString("goods_content", UnicodeUtil.unicodeToString(StaticData.user.getAccount()));
						bundle.putInt("id", id);
						bundle.putInt("type", 1);
						intent.putExtras(bundle);
						context.startActivity(intent);
					}
				}
				
			}
		});
		
		//取消订单
		fosterageOrderList.cancleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming calls cancleOrder with this row's id and types; dismissing does
				// nothing.
				dialog=new DialogAlert(context, true);
				dialog.setContent("取消订单", "订单进行中，确定取消词订单?", "确定", "取消");
				//设置回调
				dialog.setDialogCallback(new DialogAlert.Dialogconfirm() {
							                        
							@Override
							public void dialogdo() {
								cancleOrder(id,types);
							}
						}, new DialogAlert.Dialogcancel() {
							@Override
							public void dialogCancel() {
								}
						});
				dialog.show();	
			}
		});
		
		
		//评论
		fosterageOrderList.commentBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("--", id+"");
				// Sends the already decoded name, the row total, the relative image path, the
				// trimmed time and the padded number, all as strings.
				Intent intent = new Intent(context, AddFosterageCommentActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("fid",id+"" );
				bundle.putString("name",name+"");
				bundle.putString("price",price+"");
				bundle.putString("imgurl",imgurl);
				bundle.putString("endTime",endTime+"");
				bundle.putString("ID",ID+"");
				bundle.putString("type",types+"");
				Log.e("nimabi", types);
				intent.putExtras(bundle);
				context.startActivity(intent);
				
			}
		});
		
		//列表项目点击
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Set on the whole row view; it passes the order as a Serializable along with the
				// padded number, types and total.
				Intent intent = new Intent(context, FosterageOrderInfoActivity.class);
				Bundle bundle=new Bundle();
				bundle.putSerializable("order_info", bean);
				bundle.putString("ID", ID+"");
				bundle.putString("type", types+"");
				bundle.putString("price", price+"");
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});

		
		return convertView;
	}


	/**
	 * View holder stored as each row's tag, so findViewById runs only when a row is first
	 * inflated.
	 */
	public final class FosterageOrderList {
		public LinearLayout llOrder;
		public RoundImageView logo;
		public TextView name;
		public TextView num;
		public TextView status;
		public TextView time;
		public TextView text;
		public Button cancleBtn;
		public Button payBtn;
		public Button commentBtn;

	}
	
	
	/**
	 * Runs the GET on a new thread so the network call stays off the caller's thread, then reports
	 * through handler; types is only logged. A reply of exactly "0" counts as success and any
	 * other reply as failure, and no list data is changed here.
	 */
	private void cancleOrder(final int id,final String types){
	    	new Thread(){
	    		public void run() {
	    			String url=CANCLE_ORDER_PERSONAL+"?order_id="+id;
	    			Log.e("nimabi", types);
	    			String json = HttpConnect.doGet(url);
					// obtainMessage ties the message to handler, so sendMessage delivers it on the
					// handler's thread, where the dialog is shown.
					Message msg = handler.obtainMessage();
					msg.what = 0;
					if (!json.equals("0")) {
						msg.what = -1;
					}
					handler.sendMessage(msg);
	    		};
	    	}.start();
	    }

}
