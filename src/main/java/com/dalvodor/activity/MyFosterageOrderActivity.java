/*
 * Shows a paged list of foster orders under two tabs, and each tab fetches pages of five from its
 * own server action. A load method runs the request on a background thread, turns each order into
 * a row map, and posts the rows to the handler. The handler appends the rows to mList and copies
 * mList into tempList, which is the list the adapter shows. Switching tab or pulling to refresh
 * clears mList, resets the offset and bumps loadTimes, so pages still in flight from the earlier
 * load are discarded. Loading more just continues from the current offset.
 */
package com.dalvodor.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalvodor.adapter.FosterageOrderListAdapter;
import com.dalvodor.bean.FosterPersonalFinishSendOrder;
import com.dalvodor.data.HttpConnect;
import com.dalvodor.view.XListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 寄养订单
 */
public class MyFosterageOrderActivity extends Activity implements
		XListView.IXListViewListener, View.OnClickListener {

	private static final String LOAD_ORDER_URL = "http://www.server.example/dalvodorServlet/findAllFosterPersonalOrdersAction.action";
	private static final String LOAD_PERSONAL_ORDER_URL = "http://www.server.example/dalvodorServlet/findAllFosterPersonalUserOrdersAction.action";

	/**
	 * Page size, sent as maxResult and added to dataPos after each accepted page, so offsets run
	 * 0, 5, 10 and so on.
	 */
	private static final int LOAD_COUNTS = 5;
	private XListView listview;
	private FosterageOrderListAdapter adapter;
	private Button[] btnOrder;
	public static boolean isPersonalOrder = true;

	/**
	 * Index of the highlighted tab, 0 or 1. It picks the button to restyle and which load method
	 * runs.
	 */
	private int selectPos = 0;
	/**
	 * Offset of the next page, sent as firstResult. It only grows when a page is accepted, so a
	 * failed load retries the same offset.
	 */
	private int dataPos = 0;
	// counts the reloads from the first page, so a page of a load they supersede is dropped
	private int loadTimes = 0;
	private Toast toast;

	private Handler handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			// arg1 carries the loadTimes value captured when the request began. A mismatch means a
			// tab switch or refresh has happened since, so the stale page is ignored.
			if (msg.arg1 != loadTimes) {
				return false;
			}
			if (msg.what == 0) {
				// the page's rows are taken here, on the UI thread, and the next page starts after it
				mList.addAll((List<HashMap<String, Object>>) msg.obj);
				dataPos += LOAD_COUNTS;
				updateList();
			} else if (msg.what == -1) {
				updateList();
				toast.show();
			}
			return false;
		}
	});

	/**
	 * mList accumulates every accepted row, and tempList is the copy the adapter is bound to.
	 */
	private ArrayList<HashMap<String, Object>> mList;
	private ArrayList<HashMap<String, Object>> tempList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_fosterage_order);
		toast = Toast.makeText(getApplicationContext(), "无更多订单信息",
				Toast.LENGTH_SHORT);
		btnOrder = new Button[2];
		btnOrder[0] = (Button) findViewById(R.id.btn_order_l1);
		btnOrder[1] = (Button) findViewById(R.id.btn_order_l2);
		btnOrder[0].setOnClickListener(this);
		btnOrder[1].setOnClickListener(this);

		listview = (XListView) findViewById(R.id.list_fosterageorder);
		listview.setXListViewListener(this);
		listview.setPullLoadEnable(true);

		initTitleBar();

		mList = new ArrayList<HashMap<String, Object>>();
		tempList = new ArrayList<HashMap<String, Object>>();
		adapter = new FosterageOrderListAdapter(this, tempList);
		listview.setAdapter(adapter);
		// The first tab starts selected, so the first page comes from the personal order action.
		loadData_0();
	}

	private void initTitleBar() {
		((TextView) findViewById(R.id.title_tv)).setText("寄养订单");
		ImageView titleBtnBack = (ImageView) findViewById(R.id.back_img);
		titleBtnBack.setVisibility(View.VISIBLE);
		titleBtnBack.setOnClickListener(this);
	}

	public void loadData_0() {
		new Thread() {
			int err;
			int times;
			ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();

			{
				err = 0;
				times = loadTimes;
			}

			public void run() {
				try {
					String str = HttpConnect.doGet(LOAD_PERSONAL_ORDER_URL
							+ "?firstResult=" + dataPos + "&maxResult="
							+ LOAD_COUNTS);
					// A reply of three characters or fewer counts as no data. For example, an
					// empty JSON array "[]" has length 2, so err becomes 1 and the message goes
					// out as -1 even though parsing succeeds with no rows.
					if (str.length() <= 3) {
						err++;
					}
					Log.e("nimabi", "1:" + str);
					Gson gson = new Gson();
					Type listType = new TypeToken<List<FosterPersonalFinishSendOrder>>() {
					}.getType();
					List<FosterPersonalFinishSendOrder> l = gson.fromJson(str,
							listType);
					Log.e("nimabi", "" + str);
					// Each order becomes a map holding its id, username, time and status as
					// strings, the bean itself under order_info, its sub-order list and its image
					// URL, with types fixed to personal.
					for (FosterPersonalFinishSendOrder order : l) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("num", order.getId() + "");
						map.put("name", order.getUsername() + "");
						map.put("time", order.getTime() + "");
						map.put("status", order.getStatus() + "");
						map.put("order_info", order);
						map.put("beans", order.getFosterPersonalSuborderBeans());
						map.put("item_fola_img", order.getImage_url());
						map.put("types", "personal");
						rows.add(map);
					}
				} catch (Exception e) {
					e.printStackTrace();
					err++;
				}
				Message msg = handler.obtainMessage();
				if (err >= 1)
					msg.what = -1;
				else
					msg.what = 0;
				// The rows are sent even on error, but the handler only appends them when what is
				// 0.
				msg.obj = rows;
				msg.arg1 = times;
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Same flow as loadData_0, but against the other order action. It is used while the second tab
	 * is selected.
	 */
	public void loadData_1() {
		new Thread() {
			int err;
			int times;
			ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();

			{
				err = 0;
				times = loadTimes;
			}

			public void run() {
				try {
					String str = HttpConnect.doGet(LOAD_ORDER_URL
							+ "?firstResult=" + dataPos + "&maxResult="
							+ LOAD_COUNTS);
					Log.e("nimabi", "3:" + str);
					if (str.length() <= 3) {
						err++;
					}
					Gson gson = new Gson();
					Type listType = new TypeToken<List<FosterPersonalFinishSendOrder>>() {
					}.getType();
					List<FosterPersonalFinishSendOrder> l = gson.fromJson(str,
							listType);
					for (FosterPersonalFinishSendOrder order : l) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("num", order.getId() + "");
						map.put("name", order.getUsername() + "");
						map.put("order_info", order);
						map.put("time", order.getTime() + "");
						map.put("status", order.getStatus() + "");
						map.put("beans", order.getFosterPersonalSuborderBeans());
						map.put("item_fola_img", order.getImage_url());
						map.put("types", "personal");
						rows.add(map);
					}
				} catch (Exception e) {
					e.printStackTrace();
					err++;
				}
				Message msg = handler.obtainMessage();
				// what starts at 0 and is switched to -1 on any error, giving the same outcome as
				// the if/else in loadData_0.
				msg.what = 0;
				if (err >= 1)
					msg.what = -1;
				msg.obj = rows;
				msg.arg1 = times;
				handler.sendMessage(msg);
			}
		}.start();
	}

	public void updateList() {
		// one adapter over tempList, refilled, so a loaded page keeps the list where it was scrolled
		tempList.clear();
		tempList.addAll(mList);
		adapter.notifyDataSetChanged();
		stopLoad();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_img) {
			finish();
		} else if (v == btnOrder[0]) {
			isPersonalOrder = true;
			selectBlock(0);
		} else if (v == btnOrder[1]) {
			isPersonalOrder = false;
			selectBlock(1);
		}
	}

	private void selectBlock(int pos) {
		// Tapping the tab that is already selected does nothing, so no reload is started.
		if (selectPos != pos) {
			// The old tab returns to grey text on white, and the new one gets white text on the
			// blue selector background.
			btnOrder[selectPos].setTextColor(Color.parseColor("#666666"));
			btnOrder[selectPos].setBackgroundColor(Color.parseColor("#ffffff"));
			btnOrder[pos].setTextColor(Color.parseColor("#ffffff"));
			btnOrder[pos].setBackgroundResource(R.drawable.btn_blue_selector);
			selectPos = pos;
			// 刷新数据
			mList.clear();
			// The list empties on screen at once, before the new tab's first page arrives.
			updateList();
			dataPos = 0;
			// Bumping loadTimes before loading makes the new thread capture the new value, so the
			// handler drops pages from the previous tab.
			loadTimes++;
			if (pos == 0)
				loadData_0();
			else
				loadData_1();
		}
	}

	private void stopLoad() {
		// Both calls are made whichever gesture started the load, ending both the footer and
		// header indicators.
		listview.stopLoadMore();
		listview.stopRefresh();
	}

	@Override
	public void onRefresh() {
		// mList is cleared but tempList is not refreshed here, so the old rows stay visible until
		// the first new page or a failure arrives.
		mList.clear();
		dataPos = 0;
		loadTimes++;
		if (selectPos == 0)
			loadData_0();
		else
			loadData_1();
	}

	@Override
	public void onLoadMore() {
		// loadTimes is not bumped, so a page loaded here counts as part of the current sequence
		// and is appended after the rows already shown.
		if (selectPos == 0)
			loadData_0();
		else
			loadData_1();
	}

}
