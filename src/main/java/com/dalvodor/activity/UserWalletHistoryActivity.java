/*
 * Shows a paged list of wallet records. Each load fetches LOAD_COUNT records from offset pos on a
 * background thread, maps them with Gson into rows for WalletHistoryListAdapter, and posts them to
 * a main-thread handler that appends them to the adapter's list. Pull-to-refresh clears the list,
 * resets pos and raises refreshCount; load-more advances pos. Every load carries the refreshCount
 * it started under, so the handler can drop results a refresh has superseded, and a page shorter
 * than LOAD_COUNT hides the footer.
 */
package com.dalvodor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalvodor.adapter.WalletHistoryListAdapter;
import com.dalvodor.bean.WalletHistoryBean;
import com.dalvodor.data.HttpConnect;
import com.dalvodor.utils.UnicodeUtil;
import com.dalvodor.view.XListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的钱包-收支记录
 */
public class UserWalletHistoryActivity extends Activity implements
		View.OnClickListener, XListView.IXListViewListener {

	private static final String WALLET_HISTORY_URL = "http://www.app-server.example/appServlet/findUserListAccountAction.action";
	/**
	 * Page size, and also the end-of-data threshold.
	 */
	private static final int LOAD_COUNT = 5;
	/**
	 * Offset of the next page requested from the server.
	 */
	private int pos = 0;
	private XListView listView;
	private ArrayList<HashMap<String, Object>> tempList;
	// Raised by each refresh: the rows of a load started before it are dropped.
	private int refreshCount = 0;
	/**
	 * Backs the adapter; it is changed only on the main thread, followed by notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, Object>> list;
	private WalletHistoryListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_wallet_history);
		
		listView = (XListView) findViewById(R.id.listview);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		initTitleBar();
		list = new ArrayList<HashMap<String, Object>>();
		tempList = new ArrayList<HashMap<String, Object>>();
		adapter = new WalletHistoryListAdapter(this, list);
		listView.setAdapter(adapter);
		loadData();
	}
	
	private void initTitleBar(){
		((TextView)findViewById(R.id.title_tv)).setText("收支记录");
		ImageView titleBtnBack = (ImageView) findViewById(R.id.back_img);
		titleBtnBack.setVisibility(View.VISIBLE);
		titleBtnBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.back_img){
			finish();
		}
	}

	private Handler handlerLoadData = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Example: a load started under refreshCount 0 that replies after a refresh raised it
			// to 1 is ignored.
			if (msg.arg1 != refreshCount) {
				return false;
			}
			// only this thread touches tempList
			if (msg.obj != null) {
				// obj is null when the fetch or parse failed; nothing is appended, but the refresh
				// and load-more indicators are still stopped.
				tempList.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
			}
			list.addAll(tempList);
			tempList.clear();
			adapter.notifyDataSetChanged();
			listView.stopRefresh();
			listView.stopLoadMore();
			// what 2 marks a short page, meaning no more records.
			if(msg.what == 2){
				listView.hideFooterView();
			}
			return false;
		}
	});

	private void loadData() {
		// Captured now, because a refresh may change refreshCount before this thread replies.
		final int refreshNo = refreshCount;
		new Thread() {

			public void run() {
				Message msg = new Message();
				// Stays 1 if an exception occurs, so a failed load never hides the footer.
				msg.what = 1;
				msg.arg1 = refreshNo;
				try {
					String str = HttpConnect.doGet(WALLET_HISTORY_URL + "?firstResult=" + pos + "&maxResult=" + LOAD_COUNT);
					
					Gson gson = new Gson();
					Type lt = new TypeToken<List<WalletHistoryBean>>(){}.getType();
					// A null parse result makes the loop throw; the catch absorbs it and leaves
					// obj null.
					List<WalletHistoryBean> ll = gson.fromJson(str, lt);
					ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
					
					for(WalletHistoryBean bean : ll){
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("id", bean.getId());
						map.put("title", UnicodeUtil.unicodeToString(bean.getTitle()));
						map.put("detail", UnicodeUtil.unicodeToString(bean.getDetail()));
						map.put("time", bean.getTime());
						map.put("money", bean.getMoney());
						rows.add(map);
					}
					msg.obj = rows;
					
					// Example: 3 records against a LOAD_COUNT of 5 sets what to 2.
					if(ll.size() < LOAD_COUNT){
						msg.what = 2;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handlerLoadData.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public void onRefresh() {
		// The list is cleared and refreshCount raised before loadData, so the new load is tagged
		// with the new number and older replies are dropped; showFooterView restores a footer
		// hidden at end of data.
		list.clear();
		adapter.notifyDataSetChanged();
		pos = 0;
		refreshCount++;
		loadData();
		listView.showFooterView();
	}

	@Override
	public void onLoadMore() {
		// Example: pos 0 becomes 5, so this load asks for records 5 to 9.
		pos += LOAD_COUNT;
		loadData();
	}
}
