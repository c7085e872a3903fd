/*
 * Collects contact details, a date range and the foster sub-orders passed in by the starting
 * intent. It shows each sub-order as a removable row under a running price total, then submits
 * everything as one GET request. onCreate wires the views, fills default dates (today and ten days
 * on), starts location updates tied to the address field and builds the rows through initOrderDate
 * and addOrderView. submit validates the form and sends the request on a background thread, whose
 * reply goes to handler; a numeric order id there opens the payment screen with half the total.
 * The total, order list, types and order id are static, so every instance of this screen shares
 * them.
 */
package com.dalvodor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.dalvodor.bean.FosterageOrderBean;
import com.dalvodor.data.HttpConnect;
import com.dalvodor.data.StaticData;
import com.dalvodor.utils.CommonUtils;
import com.dalvodor.utils.DateTimePickDialogUtil;
import com.dalvodor.utils.DateTimeUtils;
import com.dalvodor.utils.UnicodeUtil;
import com.dalvodor.view.DialogAlert;
import com.dalvodor.view.RoundImageView;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EnterAllOrderActivity extends Activity implements OnClickListener {
	private LayoutInflater inflater;
	private ImageView iv_enterall_protocol;
	private TextView beginDateTime, endDateTime, tv_enterall_spendnum,
			tv_enterall_protocol;

	private EditText ed_enterall_name, et_enterall_content, ed_enterall_tel,
			ed_enterall_address;
	private Button btn_enterall_submit;
	/**
	 * Number of "orderN" extras read from the intent.
	 */
	private static int size;
	private LinearLayout llOrder;

	private RelativeLayout llOrderView;

	private static String fosterage_name;

	/**
	 * Base endpoint; submit appends every query parameter directly after the trailing "?".
	 */
	private static String SUBMIT_HOME_ALL = "http://www.petfoster.example/dalvodorServlet/sendFosterPersonalOrderForAllAction.action?";
	/**
	 * Sum of getForecastcost over the rows currently shown; reset to 0 before each rebuild of the
	 * list.
	 */
	private static double totalPrice = 0;
	/**
	 * Refreshed as a side effect of every isNormalDate call.
	 */
	private static int dateDistance = 0;
	private DialogAlert dialog;
	/**
	 * Digit string taken from a successful server reply, later parsed into the payment screen's
	 * "id".
	 */
	private static String order_id = "";
	private OrderList orderList;
	/**
	 * Either "home" or "shop" picks a payment branch in handler; any other value makes a success
	 * do nothing.
	 */
	private static String types = "";
	private static ArrayList<FosterageOrderBean> orders = new ArrayList<FosterageOrderBean>();
	private String foster_id = "";
	/**
	 * Starts true, so the agreement counts as accepted until the user toggles the icon off.
	 */
	private boolean isProtocol = true;
	private LocationClient mLocationClient;
	private String tempcoor = "gcj02";
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
	private LinearLayout locationLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enter_all_order);
		initTitleBar();
		iv_enterall_protocol = (ImageView) findViewById(R.id.iv_enterall_protocol);
		beginDateTime = (TextView) this.findViewById(R.id.tv_dates_begin);
		endDateTime = (TextView) this.findViewById(R.id.tv_dates_end);
		tv_enterall_spendnum = (TextView) findViewById(R.id.tv_enterall_spendnum);
		tv_enterall_protocol = (TextView) findViewById(R.id.tv_enterall_protocol);
		btn_enterall_submit = (Button) findViewById(R.id.btn_enterall_submit);
		ed_enterall_address = (EditText) findViewById(R.id.ed_enterall_address);
		ed_enterall_name = (EditText) findViewById(R.id.ed_enterall_name);
		et_enterall_content = (EditText) findViewById(R.id.et_enterall_content);
		ed_enterall_tel = (EditText) findViewById(R.id.ed_enterall_tel);
		llOrder = (LinearLayout) findViewById(R.id.ly_enterall_list);
		btn_enterall_submit.setOnClickListener(this);
		tv_enterall_protocol.setOnClickListener(this);
		beginDateTime.setOnClickListener(this);
		iv_enterall_protocol.setOnClickListener(this);
		endDateTime.setOnClickListener(this);
		beginDateTime.setText(initBeginDate());
		endDateTime.setText(initEndDate());
		// Uses the client owned by the application object and hands it the address field.
		mLocationClient = ((LocationApplication) getApplication()).mLocationClient;
		((LocationApplication) getApplication()).mLocationResult = ed_enterall_address;
		// Options must be set before start and requestLocation below.
		initLocation();
		inflater = LayoutInflater.from(this);
		// Needs inflater and llOrder assigned above, since it inflates rows into llOrder.
		initOrderDate();
		mLocationClient.start();
		mLocationClient.requestLocation();
		// Result is ignored here; the call only fills dateDistance for the default dates.
		isNormalDate();
		// Any exception while reading the stored user is printed and leaves name and phone empty.
		try {
			ed_enterall_name.setText(UnicodeUtil.unicodeToString(StaticData.user.getAccount()));
			ed_enterall_tel.setText(StaticData.user.getTelephone());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Expects extras "size", "fosterage_name", "foster_id", "types" and serializables "order0" to
	 * "order(size-1)"; a size of 0 gives an empty list and a total of 0.
	 */
	private void initOrderDate() {
		// Must be reset first because addOrderView only adds to the total.
		totalPrice = 0;
		Bundle bundle = getIntent().getExtras();
		size = bundle.getInt("size");
		fosterage_name = bundle.getString("fosterage_name");
		foster_id = bundle.getString("foster_id");
		types = bundle.getString("types");
		orders = new ArrayList<FosterageOrderBean>();
		for (int i = 0; i < size; i++) {
			orders.add((FosterageOrderBean) bundle.getSerializable("order" + i));
		}
		llOrder.removeAllViews();
		addOrderView(orders);
		tv_enterall_spendnum.setText("￥" + totalPrice);
	}

	/**
	 * Inflates one row per bean and adds each bean's forecast cost to totalPrice; callers reset
	 * the total and clear llOrder before calling.
	 */
	private void addOrderView(final ArrayList<FosterageOrderBean> fosterageOrderBeans) {
		for (int i = 0; i < fosterageOrderBeans.size(); i++) {
			// Captured so the delete dialog knows which list position this row showed.
			final int index = i;
			llOrderView = (RelativeLayout) inflater.inflate(R.layout.fosterage_shopping_item, null);
			orderList = new OrderList();
			orderList.ivUserLogo = (RoundImageView) llOrderView.findViewById(R.id.iv_fs);
			orderList.name = (TextView) llOrderView.findViewById(R.id.tv_fs_name);
			orderList.type = (TextView) llOrderView.findViewById(R.id.tv_fs_type);
			orderList.price = (TextView) llOrderView.findViewById(R.id.tv_fs_price);
			orderList.iv_fs_delect = (ImageView) llOrderView.findViewById(R.id.iv_fs_delect);
			orderList.name.setText(fosterage_name);
			orderList.type.setText("" + fosterageOrderBeans.get(i).getType());
			orderList.price.setText("￥" + fosterageOrderBeans.get(i).getForecastcost());
			totalPrice += fosterageOrderBeans.get(i).getForecastcost();
			orderList.iv_fs_delect.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog = new DialogAlert(EnterAllOrderActivity.this, true);
					dialog.setContent("删除", "是否删除此订单", "确定", "取消");
					dialog.setDialogCallback(new DialogAlert.Dialogconfirm() {
						@Override
						public void dialogdo() {
							// Removes by the captured position, then rebuilds every row so
							// positions match the list again; with three rows, deleting position 0
							// turns the old position 1 into 0, and without the rebuild a later
							// delete would remove the wrong order.
							orders.remove(index);
							llOrder.removeAllViews();
							totalPrice = 0;
							addOrderView(orders);
							tv_enterall_spendnum.setText("￥" + totalPrice);
						}
					}, new DialogAlert.Dialogcancel() {
						@Override
						public void dialogCancel() {

						}
					});
					dialog.show();
				}
			});
			llOrder.addView(llOrderView);
		}
	}

	/**
	 * Created on the main thread during construction, so replies posted by submit's thread are
	 * handled on the UI thread.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			int w = msg.what;
			// A null obj becomes the string "null", which matches no code and falls through to
			// 102.
			String str = msg.obj + "";
			if (w == 102) { // 订单提交失败
				Toast.makeText(EnterAllOrderActivity.this, "请重新登录", Toast.LENGTH_SHORT).show();
			} else if (w == 201) { // 订单提交成功
				// Dates are checked again because the user may have changed them while the request
				// ran.
				if (isNormalDate()) {
					if (types.equals("home")) {
						Intent intent = new Intent(EnterAllOrderActivity.this, FormPayActivity.class);
						Bundle bundle = new Bundle();
						// Half the total times 100, sent as text; a total of 250.0 gives
						// "12500.0".
						bundle.putString("money", totalPrice * 100 / 2 + "");
						bundle.putString("goods_name", "宠物寄养(预付款)");
						bundle.putString("goods_content", UnicodeUtil.unicodeToString(StaticData.user.getAccount()));
						bundle.putInt("id", Integer.parseInt(order_id));
						bundle.putInt("type", 1);
						intent.putExtras(bundle);
						startActivity(intent);
					} else if (types.equals("shop")) {
						Intent intent = new Intent(EnterAllOrderActivity.this, FormPayActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("money", totalPrice * 100 / 2 + "");
						bundle.putString("goods_name", "宠物寄养(预付款)");
						bundle.putString("goods_content", UnicodeUtil.unicodeToString(StaticData.user.getAccount()));
						bundle.putInt("id", Integer.parseInt(order_id));
						bundle.putInt("type", 1);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				} else {
					Toast.makeText(EnterAllOrderActivity.this, "日期不正确", Toast.LENGTH_SHORT).show();
				}
			} else if (w == 101) {
				if (str.equals("-82")) {
					Toast.makeText(EnterAllOrderActivity.this, "请重新登录账号", Toast.LENGTH_SHORT).show();
				} else if (str.equals("-1")) {
					Toast.makeText(EnterAllOrderActivity.this, "错误提交", Toast.LENGTH_SHORT).show();
				} else if (str.matches("[0-9]+")) {
					// the reply is the stored order's id, which the payment screen is given
					order_id = str;
					Message msg1 = new Message();
					msg1.what = 201;
					handler.sendMessage(msg1);
				} else {
					Message msg1 = new Message();
					msg1.what = 102;
					handler.sendMessage(msg1);
				}
			} else if (w == 401) {
				if (str.equals("-82")) {
					Toast.makeText(EnterAllOrderActivity.this, "请重新登录账号", Toast.LENGTH_SHORT).show();
				} else if (str.equals("-1")) {
					Toast.makeText(EnterAllOrderActivity.this, "错误提交", Toast.LENGTH_SHORT).show();
				} else if (str.equals("0")) {
					Message msg1 = new Message();
					msg1.what = 201;
					handler.sendMessage(msg1);
				} else {
					Message msg1 = new Message();
					msg1.what = 102;
					handler.sendMessage(msg1);
				}
			}
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});

	/**
	 * True only when DateTimeUtils reports a positive distance; equal begin and end dates give 0
	 * and count as invalid.
	 */
	private boolean isNormalDate() {
		String beginString = beginDateTime.getText().toString();
		String endString = endDateTime.getText().toString();
		dateDistance = DateTimeUtils.getDateDistance(beginString, endString);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		if (dateDistance > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Today's date as yyyy-MM-dd, the format the date fields and the request use.
	 */
	private String initBeginDate() {
		long sysTime = System.currentTimeMillis();
		CharSequence sysDateStr = DateFormat.format("yyyy-MM-dd", sysTime);
		return sysDateStr + "";
	}

	private String initEndDate() {
		// Ten days in milliseconds is 864,000,000, which fits in an int before being added to the
		// long.
		long sysTime = System.currentTimeMillis() + 10 * 24 * 60 * 60 * 1000;
		CharSequence sysDateStr = DateFormat.format("yyyy-MM-dd", sysTime);
		return sysDateStr + "";
	}

	// 地理位置
	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode);
		option.setCoorType(tempcoor);
		// 600,000 ms, so updates are requested every ten minutes.
		int span = 1000 * 60 * 10;
		option.setScanSpan(span);
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		option.setLocationNotify(true);
		option.setIgnoreKillProcess(true);
		mLocationClient.setLocOption(option);
	}

	private void initTitleBar() {
		TextView tvTitle = (TextView) findViewById(R.id.title_tv);
		tvTitle.setText("寄养总订单");
		ImageView titleBtnBack = (ImageView) findViewById(R.id.back_img);
		titleBtnBack.setVisibility(View.VISIBLE);
		titleBtnBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_dates_begin:
			CommonUtils.hideSoftKeybord(this);
			// The picker is seeded with the default date, not the field's current text.
			DateTimePickDialogUtil beginDateTimePicKDialog = new DateTimePickDialogUtil(this, initBeginDate());
			beginDateTimePicKDialog.dateTimePicKDialog(beginDateTime);
			break;
		case R.id.tv_dates_end:
			CommonUtils.hideSoftKeybord(this);
			DateTimePickDialogUtil endDateTimePicKDialog = new DateTimePickDialogUtil(this, initEndDate());
			endDateTimePicKDialog.dateTimePicKDialog(endDateTime);
			break;
		case R.id.iv_enterall_protocol:
			// Flips acceptance and swaps the icon to match; submit refuses while it is false.
			isProtocol = !isProtocol;
			if (isProtocol) {
				iv_enterall_protocol.setImageResource(R.drawable.select_ok);
			} else {
				iv_enterall_protocol.setImageResource(R.drawable.noselect_ok);
			}
			break;
		case R.id.tv_enterall_protocol:
			Intent intents = new Intent(EnterAllOrderActivity.this, WebViewActivity.class);
			Bundle localBundles = new Bundle();
			localBundles.putString("url", "http://www.petfoster.example/dalvodorServlet/fosterage_protocol.html");
			intents.putExtras(localBundles);
			startActivity(intents);
			break;
		case R.id.btn_enterall_submit:
			submit();
			break;
		case R.id.back_img:
			this.finish();
			break;
		}
	}

	private void submit() {
		// Eleven digits: a 1, then 3 followed by any digit or one of 59, 58, 56, 88, 89, 70, then
		// eight digits; "13812345678" matches, "15012345678" does not.
		Pattern p = Pattern.compile("^[1]([3][0-9]{1}|59|58|56|88|89|70)[0-9]{8}$");
		Matcher m = p.matcher(ed_enterall_tel.getText().toString());
		boolean rs = m.matches();
		// Empty fields are reported before the phone format, then the agreement and the dates.
		if (ed_enterall_name.getText().toString().equals("")) {
			Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
		} else if (ed_enterall_tel.getText().toString().equals("")) {
			Toast.makeText(this, "请输入电话", Toast.LENGTH_SHORT).show();
		} else if (ed_enterall_address.getText().toString().equals("")) {
			Toast.makeText(this, "请输入地址", Toast.LENGTH_SHORT).show();
		} else if (!rs) {
			Toast.makeText(this, "手机号码格式有误", Toast.LENGTH_SHORT).show();
		} else if (!isProtocol) {
			Toast.makeText(this, "请阅读寄养协议，并点击同意", Toast.LENGTH_SHORT).show();
		} else if (!isNormalDate()) {
			// an end on or before the begin would be sent as zero or negative days
			Toast.makeText(this, "日期不正确", Toast.LENGTH_SHORT).show();
		} else {
			// Network work runs off the UI thread, and the result is passed back only through
			// handler.
			new Thread() {
				public void run() {
					try {
						Gson gson = new Gson();
						// The whole current list, after any deletions, is sent as one JSON array.
						String sonString = UnicodeUtil.stringToUnicode(gson.toJson(orders));
						// Name, address and remark go through stringToUnicode before URL encoding,
						// and days is recomputed from the current date fields.
						String string = HttpConnect.doGet(SUBMIT_HOME_ALL + "username=" + URLEncoder.encode(UnicodeUtil.stringToUnicode(ed_enterall_name.getText().toString()), "UTF-8") + "&phone=" + URLEncoder.encode(ed_enterall_tel.getText().toString(), "UTF-8") + "&starttime=" + URLEncoder.encode(beginDateTime.getText().toString(), "UTF-8")
								+ "&address=" + URLEncoder.encode(UnicodeUtil.stringToUnicode(ed_enterall_address.getText().toString()), "UTF-8") + "&remark=" + URLEncoder.encode(UnicodeUtil.stringToUnicode(et_enterall_content.getText().toString()), "UTF-8") + "&foster_id=" + URLEncoder.encode(foster_id, "UTF-8") + "&days=" + DateTimeUtils.getDateDistance(beginDateTime.getText().toString(), endDateTime.getText().toString())
								+ "&Suborders=" + URLEncoder.encode(sonString, "UTF-8"));
						Log.e("nimabi", "enterall:" + sonString);
						Message message = new Message();
						message.what = 101;
						message.obj = string;
						handler.sendMessage(message);
					} catch (Exception e) {
						Message message = new Message();
						message.what = 102;
						handler.sendMessage(message);
					}
				}
			}.start();
		}
	}

	/**
	 * Holds the views of one inflated row; a new one is made per row, and the orderList field
	 * keeps only the last.
	 */
	private class OrderList {
		public RoundImageView ivUserLogo;
		public TextView name;
		public TextView type;
		public TextView price;
		public ImageView iv_fs_delect;
	}

}
