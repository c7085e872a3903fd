/*
 * Shows a paged list of fostering offers, either the nearby list for one of two fostering types or
 * a keyword search, and keeps the device location updated for it. Each loader runs its HTTP
 * request on a new thread, turns the Gson-parsed FosterInfo records into row maps and posts them
 * to handlerLoadData, which rebuilds the shown list from tempList on the handler's thread.
 * loadDataIndex is the paging offset and loadTimes a generation counter: each reload resets the
 * offset and bumps the counter, so pages from an older load are dropped. pos_type picks home or
 * shop loading, and is_search_type picks nearby or search paging for onLoadMore.
 */
package com.dalvodor.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalvodor.activity.LocationApplication;
import com.dalvodor.activity.R;
import com.dalvodor.adapter.FosterageListAdapter;
import com.dalvodor.bean.FosterInfo;
import com.dalvodor.data.HttpConnect;
import com.dalvodor.data.StaticData;
import com.dalvodor.utils.UnicodeUtil;
import com.dalvodor.view.DialogSelect;
import com.dalvodor.view.XListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 寄养
 */
public class FosterageFragment extends BaseFragment implements
		View.OnClickListener, XListView.IXListViewListener {

	/**
	 * Returned by getFragmentName as this fragment's name.
	 */
	private static final String TAG = "FosterageFragment";
	// 搜索对应的主页url
	private static final String KEY_SEARCH_HOME = "http://www.foster-api.example/dalvodorServlet/findFosterPersonalByKeyAction.action?maxResult=5&firstResult=";
	// 条件对应的主页url, built for each load from the latest location fix
	private static String loadDataUrlHome() {
		// The four address parts are read from StaticData when the request is built. The result
		// ends with firstResult= so the caller appends the offset, then fosterType and the
		// coordinates.
		return "http://www.foster-api.example/dalvodorServlet/findCloseFosterPersonalAction.action?province="
			+ StaticData.province
			+ "&city="
			+ StaticData.city
			+ "&street="
			+ StaticData.street
			+ "&district="
			+ StaticData.district
			+ "&maxResult=5&firstResult=";
	}
	/**
	 * Page size, equal to maxResult=5 in both URLs, so adding it to loadDataIndex moves one page
	 * on: offsets 0, 5 and 10 fetch pages one to three.
	 */
	private final static int LOAD_COUNTS = 5;
	// 标题栏
	private Activity mActivity;
	private TextView selectTextView;
	private ImageView ivSearch;
	private EditText ed_fosterage_address_search;
	private ImageView up;
	// 数据
	private XListView listView1;
	private FosterageListAdapter adapter1;
	/**
	 * Rows the adapter shows; handlerLoadData replaces its contents with tempList each time a page
	 * is accepted.
	 */
	private ArrayList<HashMap<String, Object>> list;
	/**
	 * Every row accepted in the current load generation, in arrival order; cleared at each reload.
	 */
	private ArrayList<HashMap<String, Object>> tempList;
	/**
	 * Both toasts are built once in onViewCreated and reused for every show.
	 */
	private Toast toastSearchErr;
	private Toast toastSearchInputErr;
	// 初始化数据
	private int loadDataIndex = 0;
	// counts the reloads from the first page, so a page of a load they supersede is dropped
	private int loadTimes = 0;
	// 定位
	private LocationClient mLocationClient;
	private TextView LocationResult;
	private LinearLayout locationLayout;
	private LinearLayout title_ly_fosterage;
	/**
	 * Mode and coordinate type that initLocation applies before each location request.
	 */
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
	private String tempcoor = "gcj02";
	// 条件
	private static int pos_type = 0;// 发布寄养的类型
	private static int is_search_type = 0;// 是否通过关键字搜索
	private DialogSelect dialog;
	/**
	 * The index of a choice is the value kept in pos_type; home loads send fosterType 0 and shop
	 * loads send 1.
	 */
	private  String[] types = {"家庭式寄养", "宠物店寄养"};
	public static FosterageFragment newInstance() {
		return new FosterageFragment();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		/* 初始化控件 */
		selectTextView = (TextView)view.findViewById(R.id.title_tv_fosterage);
		ivSearch = (ImageView)view.findViewById( R.id.iv_search);
		ed_fosterage_address_search = (EditText)view.findViewById( R.id.ed_fosterage_address_search);
		up = (ImageView)view.findViewById(R.id.iv_fosterage_up);
		listView1 = (XListView)view.findViewById(R.id.listview_foster);
		title_ly_fosterage = (LinearLayout)view.findViewById(R.id.title_ly_fosterage);
		locationLayout = (LinearLayout)view.findViewById( R.id.ly_fosterage_001);
		// Both lists must exist before the adapter wraps list and before any loader reply is
		// handled.
		list = new ArrayList<HashMap<String, Object>>();
		tempList = new ArrayList<HashMap<String, Object>>();
		// Both fields are static, so a new view resets them: it lists family fostering nearby, as
		// its title says, and keeps a shop or search choice on returning to it.
		is_search_type = 0;
		pos_type = 0;
		// The reply reaches adapter1 through handlerLoadData; when the handler runs on this same
		// thread, it cannot be handled before adapter1 is set below.
		loadHomeData();

		listView1.setPullLoadEnable(true);// 实现上拉更多
		adapter1 = new FosterageListAdapter(mActivity, list);
		listView1.setAdapter(adapter1);
		listView1.setXListViewListener(this);
		listView1.setFocusable(false);

		// 定位
		mLocationClient = ((LocationApplication) mActivity.getApplication()).mLocationClient;
		LocationResult = (TextView)view.findViewById( R.id.tv_fosterage_address_now);
		((LocationApplication) mActivity.getApplication()).mLocationResult = LocationResult;
		initLocation();
		// Options are applied before start so the first request already uses them.
		mLocationClient.start();
		mLocationClient.requestLocation();
		onListViewScroll();

		title_ly_fosterage.setOnClickListener(this);
		locationLayout.setOnClickListener(this);
		ivSearch.setOnClickListener(this);
		up.setOnClickListener(this);
		

		// mActivity, set in onAttach, must be present here for the toasts and the adapter.
		toastSearchInputErr = Toast.makeText(mActivity, "请输入搜索内容的关键字",
				Toast.LENGTH_SHORT);
		toastSearchErr = Toast.makeText(mActivity, "没有找到搜索结果",
				Toast.LENGTH_SHORT);
	}

	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode);// 设置定位模式
		option.setCoorType(tempcoor);// 设置返回的坐标类型
		// 设置发起定位请求的间隔时间为10分钟
		int span = 1000 * 60 * 10;
		// span is 1000 * 60 * 10 = 600000 ms.
		option.setScanSpan(span);
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		option.setOpenGps(true);// 打开gps
		option.setLocationNotify(true);// 设置当GPS有效时输出GPS结果
		option.setIgnoreKillProcess(true);// 设置stop的时候不杀死定位进程
		mLocationClient.setLocOption(option);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_ly_fosterage:
			selectFosterageType();
			break;
		case R.id.ly_fosterage_001:
			// an order screen may have taken the location result meanwhile
			((LocationApplication) mActivity.getApplication()).mLocationResult = LocationResult;
			// Placeholder text until a new fix arrives; options are reapplied and the client
			// restarted before the request.
			LocationResult.setText("定位中");
			initLocation();
			mLocationClient.start();
			mLocationClient.requestLocation();
			break;
		case R.id.iv_search:
			// 搜索数据
			SearchInfo();
			break;
		case R.id.iv_fosterage_up:
			// The up arrow is only visible once the list has scrolled far, as set in
			// onListViewScroll.
			listView1.smoothScrollToPosition(0);
			break;
		default:
			break;
		}
	}

	private void loadHomeData() {
		new Thread() {
			// Captured when the thread is created, so the reply carries the generation that
			// started it; loadDataIndex, by contrast, is read when the request runs.
			int times = loadTimes;

			public void run() {
				try {
					String str = HttpConnect.
							doGet(loadDataUrlHome() + loadDataIndex
									+ "&fosterType=" + 0 + "&longitude="
									+ StaticData.longitude + "&latitude="
									+ StaticData.latitude);

					// An empty JSON array marks the end of the data and becomes message 2; a null
					// reply would throw here and, like bad JSON or a network error, also ends in
					// message 2.
					if (!str.equals("[]")) {

						Gson gson = new Gson();
						Type t = new TypeToken<List<FosterInfo>>() {
						}.getType();
						List<FosterInfo> l = gson.fromJson(str, t);
						ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();

						for (FosterInfo fosterInfo : l) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("item_iv_fosterage",
									fosterInfo.getImage_url());
							map.put("item_tv_fosterage_name",
									fosterInfo.getUsername());
							map.put("item_tv_fosterage_content",
									fosterInfo.getContent());
							map.put("item_tv_fosterage_certification",
									fosterInfo.getCertification() + "");
							map.put("item_tv_fosterage_advantage",
									fosterInfo.getAdvantage());
							map.put("item_tv_fosterage_sex",
									fosterInfo.getSex());
							map.put("item_tv_fosterage_address", 
									fosterInfo.getProvince()+fosterInfo.getCity() + fosterInfo.getDistrict()+fosterInfo.getStreet());
							map.put("fosterage_id", fosterInfo.getId() + "");
							map.put("fosterage_status",
									fosterInfo.getStatus() + "");
							// Distances are cut to whole metres first: 2345.6 gives 2345, shown as
							// 2.345千米, while 512.9 gives 512米.
							if(fosterInfo.getDistance()>=1000.0)
							{
								map.put("distance", ((int)fosterInfo.getDistance())/1000.0 + "千米");
							}
							else
							{
								map.put("distance", ((int)fosterInfo.getDistance()) + "米");
							}
							map.put("types", "home");
							// 图片
							String[] photo = fosterInfo.getImages();
							// Image URLs are joined with a trailing bar each and the count
							// appended: images a and b give a|b|2, and no images give 0.
							String p = "";
							for (int i = 0; i < photo.length; i++)
								p += (photo[i] + "|");
							p += (photo.length);
							map.put("photo", p + "");
							// The string 0 is joined with the count, so three images give 03.
							map.put("len", 0 + "" + photo.length);
							rows.add(map);
						}
						Message msg = new Message();
						msg.what = 1;
						msg.obj = rows;
						// arg1 carries the generation that handlerLoadData compares with
						// loadTimes.
						msg.arg1 = times;
						handlerLoadData.sendMessage(msg);
					} else {
						// 处理加载到最后一页的消息
						Message msg = new Message();
						msg.what = 2;
						handlerLoadData.sendMessage(msg);
					}

				} catch (Exception e) {
					e.printStackTrace();
					// 加载失败，隐藏底部加载栏
					Message msg = new Message();
					msg.what = 2;
					handlerLoadData.sendMessage(msg);
				}
			};
		}.start();
	}

	/**
	 * Same as loadHomeData except that the query sends fosterType=1 and rows are tagged shop.
	 */
	private void loadShopData() {
		new Thread() {
			int times = loadTimes;

			public void run() {
				try {
					String url = loadDataUrlHome() + loadDataIndex
							+ "&fosterType=" + 1 + "&longitude="
							+ StaticData.longitude + "&latitude="
							+ StaticData.latitude;
					String str = HttpConnect.doGet(url);
					if (!str.equals("[]")) {
						Gson gson = new Gson();
						Type t = new TypeToken<List<FosterInfo>>() {
						}.getType();
						List<FosterInfo> l = gson.fromJson(str, t);
						ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();

						for (FosterInfo fosterInfo : l) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("item_iv_fosterage",
									fosterInfo.getImage_url());
							map.put("item_tv_fosterage_name",
									fosterInfo.getUsername());
							map.put("item_tv_fosterage_content",
									fosterInfo.getContent());
							map.put("item_tv_fosterage_certification",
									fosterInfo.getCertification() + "");
							map.put("item_tv_fosterage_advantage",
									fosterInfo.getAdvantage());
							map.put("item_tv_fosterage_sex",
									fosterInfo.getSex());
							map.put("item_tv_fosterage_address", 
									fosterInfo.getProvince()+fosterInfo.getCity() + fosterInfo.getDistrict()+fosterInfo.getStreet());
							map.put("fosterage_id", fosterInfo.getId() + "");
							map.put("fosterage_status",
									fosterInfo.getStatus() + "");
							if(fosterInfo.getDistance()>=1000.0)
							{
								map.put("distance", ((int)fosterInfo.getDistance())/1000.0 + "千米");
							}
							else
							{
								map.put("distance", ((int)fosterInfo.getDistance()) + "米");
							}
							map.put("types", "shop");
							// 图片
							String[] photo = fosterInfo.getImages();
							String p = "";
							for (int i = 0; i < photo.length; i++)
								p += (photo[i] + "|");
							p += (photo.length);
							map.put("photo", p + "");
							map.put("len", 0 + "" + photo.length);

							rows.add(map);
						}
						Message msg = new Message();
						msg.what = 1;
						msg.obj = rows;
						msg.arg1 = times;
						handlerLoadData.sendMessage(msg);
					} else {
						// 处理加载到最后一页的消息
						Message msg = new Message();
						msg.what = 2;
						handlerLoadData.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// 加载失败，隐藏底部加载栏
					Message msg = new Message();
					msg.what = 2;
					handlerLoadData.sendMessage(msg);
				}
			}
		}.start();
	}
	/**
	 * 初始化数据
	 */
	private void initSearchShopData() {
		// Restarts the search at the first page before the request thread starts.
		loadDataIndex = 0;
		loadSearchShopData();
	}

	/**
	 * 分页处理数据
	 */
	private void loadSearchShopData() {
		new Thread() {
			int times = loadTimes;

			public void run() {
				try {
					// The keyword is read when the thread runs, so each later page uses whatever
					// text the box holds then.
					String keyString = UnicodeUtil
							.stringToUnicode(ed_fosterage_address_search
									.getText().toString());
					// Only offset and key are sent, with no type or location, so both search
					// loaders request the same URL and differ only in the types tag of their rows.
					String string = KEY_SEARCH_HOME + loadDataIndex + "&key="
							+ keyString;
					string = HttpConnect.doGet(string);
					if (!string.equals("[]")) {
						Gson gson = new Gson();
						Type t = new TypeToken<List<FosterInfo>>() {
						}.getType();
						List<FosterInfo> l = gson.fromJson(string, t);
						ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();

						for (FosterInfo fosterInfo : l) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("item_iv_fosterage",
									fosterInfo.getImage_url());
							map.put("item_tv_fosterage_name",
									fosterInfo.getUsername());
							map.put("item_tv_fosterage_content",
									fosterInfo.getContent());
							map.put("item_tv_fosterage_certification",
									fosterInfo.getCertification() + "");
							map.put("item_tv_fosterage_advantage",
									fosterInfo.getAdvantage());
							map.put("item_tv_fosterage_sex",
									fosterInfo.getSex());
							map.put("item_tv_fosterage_address", 
									fosterInfo.getProvince()+fosterInfo.getCity() + fosterInfo.getDistrict()+fosterInfo.getStreet());
							map.put("fosterage_id", fosterInfo.getId() + "");
							map.put("fosterage_status",
									fosterInfo.getStatus() + "");
							// No distance is shown for search results, so the field is blank.
							map.put("distance", "");
							map.put("types", "shop");
							// 图片
							String[] photo = fosterInfo.getImages();
							String p = "";
							for (int i = 0; i < photo.length; i++)
								p += (photo[i] + "|");
							p += (photo.length);
							map.put("photo", p + "");
							map.put("len", 0 + "" + photo.length);

							rows.add(map);
						}
						Message msg = new Message();
						msg.what = 1;
						msg.obj = rows;
						msg.arg1 = times;
						handlerLoadData.sendMessage(msg);
					} else {
						// 没有搜索结果
						Message msg = new Message();
						// An empty search page gives message 3 and its toast, both for the first
						// page and when load more reaches the end of the results.
						msg.what = 3;
						handlerLoadData.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// 加载失败，隐藏底部加载栏
					Message msg = new Message();
					msg.what = 2;
					handlerLoadData.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * 初始化数据
	 */
	private void initSearchHomeData() {
		loadDataIndex = 0;
		loadSearchHomeData();
	}

	/**
	 * 分页处理数据
	 */
	private void loadSearchHomeData() {
		// Same as loadSearchShopData except that rows are tagged home.
		new Thread() {
			int times = loadTimes;

			public void run() {
				try {
					String keyString = UnicodeUtil
							.stringToUnicode(ed_fosterage_address_search
									.getText().toString());
					String string = KEY_SEARCH_HOME + loadDataIndex + "&key="
							+ keyString;
					string = HttpConnect.doGet(string);
					if (!string.equals("[]")) {
						Gson gson = new Gson();
						Type t = new TypeToken<List<FosterInfo>>() {
						}.getType();
						List<FosterInfo> l = gson.fromJson(string, t);
						ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();

						for (FosterInfo fosterInfo : l) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("item_iv_fosterage",
									fosterInfo.getImage_url());
							map.put("item_tv_fosterage_name",
									fosterInfo.getUsername());
							map.put("item_tv_fosterage_content",
									fosterInfo.getContent());
							map.put("item_tv_fosterage_advantage",
									fosterInfo.getAdvantage());
							map.put("item_tv_fosterage_certification",
									fosterInfo.getCertification() + "");
							map.put("item_tv_fosterage_sex",
									fosterInfo.getSex());
							map.put("item_tv_fosterage_address", 
									fosterInfo.getProvince()+fosterInfo.getCity() + fosterInfo.getDistrict()+fosterInfo.getStreet());
							map.put("fosterage_id", fosterInfo.getId() + "");
							map.put("fosterage_status",
									fosterInfo.getStatus() + "");
							map.put("distance", "");
							map.put("types", "home");
							// 图片
							String[] photo = fosterInfo.getImages();
							String p = "";
							for (int i = 0; i < photo.length; i++)
								p += (photo[i] + "|");
							p += (photo.length);
							map.put("photo", p + "");
							map.put("len", 0 + "" + photo.length);

							rows.add(map);
						}
						Message msg = new Message();
						msg.what = 1;
						msg.obj = rows;
						msg.arg1 = times;
						handlerLoadData.sendMessage(msg);
					} else {
						// 没有搜索结果
						Message msg = new Message();
						msg.what = 3;
						handlerLoadData.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// 加载失败，隐藏底部加载栏
					Message msg = new Message();
					msg.what = 2;
					handlerLoadData.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * Ends both the pull-to-refresh and the load-more indicators, whichever one started the load.
	 */
	private void onLoadFinish() {
		listView1.stopRefresh();
		listView1.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		loadDataIndex = 0;
		// Bumping loadTimes makes handlerLoadData drop pages from loads started before this
		// refresh.
		loadTimes++;
		// the nearby list is reloaded, so loading more pages it, not an earlier search
		is_search_type = 0;
		tempList.clear();
		list.clear();
		adapter1.notifyDataSetChanged();
		if (pos_type == 0)
			loadHomeData();
		else
			loadShopData();

		// Shown again because message 2 may have hidden it at the end of an earlier list.
		listView1.showFooterView();
	}

	@Override
	public void onLoadMore() {
		// The offset moves one page on and is not bumped in generation, so this page joins the
		// rows already in tempList.
		loadDataIndex += LOAD_COUNTS;

		if (is_search_type == 0) {
			if (pos_type == 0)
				loadHomeData();
			else
				loadShopData();
		} else {
			if (pos_type == 0) {
				loadSearchHomeData();
			} else
				loadSearchShopData();
		}
	}

	/**
	 * The callback runs on the looper of the thread that created the fragment, which is where
	 * list, tempList and the views are changed.
	 */
	private Handler handlerLoadData = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// What 1 means a page arrived: its rows are added to tempList unless a reload has begun
			// since. tempList holds every page loaded so far, so list is emptied and refilled from
			// it rather than appended to. What 2 means no more data or a failed load, so the footer
			// is hidden. What 3 means a search with no results.
			if (msg.what == 1 && msg.arg1 == loadTimes) {
				tempList.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
				// removeAll(list) empties list, then the whole of tempList is copied in: after
				// pages of 5 and 3 rows, list holds 8.
				list.removeAll(list);
				list.addAll(0, tempList);
				adapter1.notifyDataSetChanged(); 
				onLoadFinish();
			} else if (msg.what == 2) { 
				listView1.hideFooterView();
				onLoadFinish();
			} else if (msg.what == 3) {
				toastSearchErr.show();
				onLoadFinish();
			}
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for the adapter, toasts, dialog and the application object used after attachment.
		mActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// false leaves attaching the inflated layout to the fragment manager.
		return inflater.inflate(R.layout.activity_fosterage, container,
				false);
	}
 
	private void SearchInfo() {
		// Only empty text is refused; text of spaces alone is still searched.
		if (ed_fosterage_address_search.getText().toString().length() == 0) {
			toastSearchInputErr.show();
		} else {
			// This flag makes onLoadMore page through the keyword search instead of the nearby
			// list, until a refresh or a type choice reloads the nearby list.
			is_search_type = 1;

			try {
				// The list and paging are reset on the UI thread, which the loaders' replies also
				// reach. The search loader then starts a thread for the request.
				handlerLoadData.post(new Runnable() {
					public void run() {
						loadDataIndex = 0;
						loadTimes++;
						tempList.clear();
						// list is not cleared here, so the previous rows stay on screen until the
						// first search page replaces them, and remain if there are no results.
						if (pos_type == 0)
							initSearchHomeData();
						else
							initSearchShopData();
					};
				});
			} catch (Exception e) {
				Message msg = new Message();
				msg.what = 2;
				handlerLoadData.sendMessage(msg);
			}
		}
	}

	/**
	 * 选择寄养类型
	 */
	private void selectFosterageType() {
		// The dialog gets the type names and the current pos_type along with the listener.
		dialog = new DialogSelect(mActivity, R.style.dialog_select,
				new DialogSelect.LeaveDialogListener() {
					@Override
					public void onClick(View view) {
						// Paging, both lists and the search flag are reset before the new type
						// loads, so results from the old type or a search never mix with the new
						// ones.
						loadDataIndex = 0;
						loadTimes++;
						is_search_type = 0;
						tempList.clear();
						list.clear();
						adapter1.notifyDataSetChanged();

						// The clicked view's id is the index of the chosen type; any other id
						// leaves the lists empty with nothing loading.
						switch (view.getId()) {
						case 0:
							pos_type = 0;
							selectTextView.setText(types[0]);
							loadHomeData();
							break;
						case 1:
							pos_type = 1;
							selectTextView.setText(types[1]);
							loadShopData();
							break;
						default:
							break;
						}
						// The dialog is closed whichever id was clicked.
						dialog.cancel();
					}
				}, "选择寄养类型", types,pos_type);
		dialog.show();
	}

	/* ListView滑动监听 */
	private void onListViewScroll() {
		listView1.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// The arrow shows once the first visible row is the tenth or later, e.g.
				// firstVisibleItem 9 in a list of 15.
				if (totalItemCount > 9 && firstVisibleItem > 8) {
					// 显示“返回顶部”图片
					up.setVisibility(View.VISIBLE);
				} else {
					// 隐藏“返回顶部”图片
					up.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	@Override
	public String getFragmentName() {
		// TAG is the name this fragment reports to BaseFragment callers.
		return TAG;
	}

}
