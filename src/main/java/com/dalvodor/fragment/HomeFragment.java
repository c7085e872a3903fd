/*
 * Shows the machine list and keeps it current by polling a server on a background thread, every
 * five minutes or at once when woken. Each fetched body is posted through handler to its callback,
 * which parses it with Gson into Machine objects and turns each into a map with the keys id, name
 * and online before replacing the list adapter. Pull-to-refresh and onResume interrupt the
 * thread's sleep to force an early fetch. The thread is created in onViewCreated and released in
 * onDestroyView, so those calls expect a view to exist. The title bar's right image opens
 * MachineAddActivity.
 */
package com.dalvodor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalvodor.activity.MachineAddActivity;
import com.dalvodor.activity.R;
import com.dalvodor.adapter.MachineAdapter;
import com.dalvodor.bean.Machine;
import com.dalvodor.data.HttpConnect;
import com.dalvodor.utils.UnicodeUtil;
import com.dalvodor.view.XListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeFragment extends BaseFragment implements XListView.IXListViewListener, View.OnClickListener {

	private static final String TAG = "HomeFragment";
	// 数据轮询刷新的时间间隔
	public static final int REFRESH_TIME = 300000;
	public static long startRefreshTime = 0L;

	/**
	 * Written on the main thread and read by the polling loop; volatile makes the loop see the
	 * null set in onDestroyView.
	 */
	private volatile Thread refreshState;
	private Handler mHandler;
	private Activity mActivity;

	private ImageView btnAddMach;
	private XListView listView;
	private MachineAdapter adapter;
	/**
	 * Rebuilt in full from each parsed response; these maps are exactly what MachineAdapter
	 * receives.
	 */
	private ArrayList<HashMap<String, Object>> mList; // 设备列表数据

	private static final String MACH_INFO_URL = "http://server.example/servlet/allMachineAction.action";

	// ListView获取数据后通过handler发送消息到主线程更新UI
	private final Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// The polling thread stores the response body under the key "str".
			String str = msg.getData().getString("str");
			try {
				Gson gson = new Gson();
				Type listType = new TypeToken<List<Machine>>() {
				}.getType();
				// Malformed JSON throws here, and the catch below leaves the previous list and
				// adapter on screen.
				List<Machine> objectList = gson.fromJson(str, listType);

				mList = new ArrayList<HashMap<String, Object>>();
				for (Machine machine : objectList) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("id", machine.getId());
					String machName = machine.getName();
					map.put("name", UnicodeUtil.unicodeToString(machName));
					map.put("online", machine.getOnline());
					mList.add(map);
				}
				updateList();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs whether or not parsing worked, so the pull-to-refresh header stops even when
			// the response is unusable.
			onStopLoad();
			return false;
		}
	});

	public static HomeFragment newInstance() {
		return new HomeFragment();
	}

	private void initViews(View view) {
		listView = (XListView) view.findViewById(R.id.lv_machine);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		mHandler = new Handler();
		initTitleBar(view);
		// 轮询设备列表；interrupt() 会打断等待并立即重新获取
		refreshState = new Thread() {
			@Override
			public void run() {
				// Any exception, including the InterruptedException that interrupt() causes in
				// sleep, restarts the loop at once. A failed request therefore skips the wait.
				// The loop ends once onDestroyView has let go of this thread.
				while (refreshState == this) {
					try {
						String str = HttpConnect.doGet(MACH_INFO_URL);
						// An empty body posts nothing, keeping the current list, but the loop
						// still sleeps before the next try.
						if (str.length() != 0) {
							Message msg = new Message();
							Bundle data = new Bundle();
							data.putString("str", str);
							msg.setData(data);
							handler.sendMessage(msg);
						}
						// 300000 ms is five minutes between fetches.
						sleep(REFRESH_TIME);
					} catch (Exception ex) {
					}
				}
			}
		};
		refreshState.start();
	}

	private void initTitleBar(View view) {
		TextView titleTV = (TextView) view.findViewById(R.id.title_tv);
		titleTV.setText("智能设备");
		btnAddMach = (ImageView) view.findViewById(R.id.right_img);
		btnAddMach.setImageResource(R.drawable.btn_add_mach_selector);
		btnAddMach.setVisibility(View.VISIBLE);
		btnAddMach.setOnClickListener(this);
	}

	private void updateList() {
		// A new adapter is built on each update rather than reusing the old one.
		adapter = new MachineAdapter(mActivity, mList);
		listView.setAdapter(adapter);
	}

	private void onStopLoad() {
		listView.stopLoadMore();
		listView.stopRefresh();
	}

	@Override
	public void onRefresh() {
		// Wakes the polling thread for an early fetch; its result arrives later through handler,
		// which then calls onStopLoad.
		refreshState.interrupt();
		// Reattaches the adapter last built by updateList.
		listView.setAdapter(adapter);
	}

	@Override
	public void onLoadMore() {
	}

	/* ----------------- Life Cycle ---------------- */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_home, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		// 停止本视图的轮询线程；视图重建时 initViews 另起一个
		Thread poller = refreshState;
		// Clearing the field before the interrupt means the woken thread sees refreshState != this
		// and leaves its loop; in the other order it could start another fetch first.
		refreshState = null;
		poller.interrupt();
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		// onViewCreated runs before onResume, so the thread exists here; every resume triggers a
		// fresh fetch.
		refreshState.interrupt();
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public String getFragmentName() {
		return TAG;
	}

	@Override
	public void onClick(View v) {
		if (v == btnAddMach) {
			Intent intent = new Intent(mActivity.getApplicationContext(), MachineAddActivity.class);
			mActivity.startActivity(intent);
		}
	}
}
