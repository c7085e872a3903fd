package com.dalvodor.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalvodor.activity.R;
import com.dalvodor.adapter.ForumMassageAdapter;
import com.dalvodor.bean.ForumInfo;
import com.dalvodor.data.AsyncBitmapLoader;
import com.dalvodor.data.HttpConnect;
import com.dalvodor.utils.DateTimeUtils;
import com.dalvodor.utils.UnicodeUtil;
import com.dalvodor.view.XListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChosenFragment extends BaseFragment implements
		XListView.IXListViewListener {
	private static final String TAG = "ChosenFragment";
	private final static int LOAD_COUNTS = 5;
	/**
	 * The page offset is appended here. Example: the third page requests firstResult=10 with
	 * maxResult=5.
	 */
	private final static String LOAD_DATA_URL = "http://forum.example/appServlet/findChatSpecialAction.action?maxResult="
			+ LOAD_COUNTS + "&firstResult=";

	private int loadDataIndex = 0;
	/**
	 * Raised by each refresh: the rows of a load started before it are dropped.
	 */
	private int refreshCount = 0;

	private ArrayList<HashMap<String, Object>> list;
	private ArrayList<HashMap<String, Object>> tempList;
	private ForumMassageAdapter adapter1;
	private XListView listView1;
	private Activity mActivity;
	private Handler mHandler;
	private ImageView up;

	// 自定义的异步加载图片的类
	private AsyncBitmapLoader asyncBitmapLoader = new AsyncBitmapLoader();

	// 通过异步加载的handler
	private Handler handlerLoadData = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// tempList holds every page since the last refresh, so list is replaced by the full
			// accumulated set each time, not appended to. Only this thread touches tempList.
			if (msg.what == 1) {
				if (msg.arg1 != refreshCount)
					return false;
				// a post deleted from the list (ForumMassageAdapter) stays out of it
				tempList.retainAll(list);
				tempList.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
				list.removeAll(list);
				list.addAll(0, tempList);
				adapter1.notifyDataSetChanged();
				// Stops both the refresh and the load-more indicators, whichever started the load.
				onLoadFinish();
			} else if (msg.what == 2) {
				// A failed page is asked again by the next load-more, if it is the last one asked
				// for since the latest refresh.
				if (msg.obj != null && msg.arg1 == refreshCount && (Integer) msg.obj == loadDataIndex && loadDataIndex > 0)
					loadDataIndex -= LOAD_COUNTS;
				onLoadFinish();
			}
			return false;
		}
	});

	/**
	 * msg.what is a view id and msg.obj the Bitmap. A null bitmap is ignored and lookup errors are
	 * swallowed.
	 */
	private Handler downloadImgHandler = new Handler(new Handler.Callback() {
		private ImageView iv;

		@Override
		public boolean handleMessage(Message msg) {
			try {
				iv = (ImageView) mActivity.findViewById(msg.what);
				Bitmap bm = (Bitmap) msg.obj;
				if (bm != null)
					iv.setImageBitmap(bm);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
	});

	public static ChosenFragment newInstance() {
		return new ChosenFragment();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	// 下载数据
	private void initData() {
		loadDataIndex = 0;
		loadData();
	}

	/**
	 * Fetches on a worker thread and reports back through handlerLoadData: what=1 means rows
	 * arrived (obj, arg1 the refresh count when the load started), what=2 means an empty "[]" page
	 * or any failure (obj the failed offset). On what=2 only the indicators stop.
	 */
	private void loadData() {
		final int refreshNo = refreshCount, index = loadDataIndex;
		new Thread() {
			@Override
			public void run() {
				try {
					String str = HttpConnect.doGet(LOAD_DATA_URL
							+ index);
					if (!str.equals("[]")) {
						Gson gson = new Gson();
						// 创建一个 TypeToken<> 对象得到数据类型
						Type lt = new TypeToken<List<ForumInfo>>() {
						}.getType();
						// 调用fromJson方法，返回我们需要的类型对象，一个多值数组，这里是 List<ForumInfo>
						List<ForumInfo> ll = gson.fromJson(str, lt);
						ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
						// 数据读取放在子线程中完成
						for (ForumInfo forumInfo : ll) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("id", "" + forumInfo.getChat_id());
							map.put("img", forumInfo.getImage_url());
							map.put("name", UnicodeUtil.unicodeToString(forumInfo.getAccount()));
							map.put("time", DateTimeUtils.timeSpace(forumInfo.getTime()));
							map.put("title", UnicodeUtil.unicodeToString(forumInfo.getTitle()));
							map.put("content", UnicodeUtil.unicodeToString(forumInfo.getContent()));
							map.put("times", forumInfo.getVisitCount()+"");
							map.put("good_num", forumInfo.getGreatCount()+"");
							map.put("comment_num", forumInfo.getCommentCount() + "");
							map.put("item_forum_vip", forumInfo.getVip() + "");
							map.put("place", UnicodeUtil.unicodeToString(forumInfo.getPlace()));
							// A null images array throws here, and the whole page ends as what=2.
							map.put("photo_num", forumInfo.getImages().length + "");
							// 拼凑图片，并在进行图片判断
							String[] photo = forumInfo.getImages();
							// Example: images a and b give "a|b|2" and "len" "02"; no images give
							// "0" and "00".
							String p = "";
							for (int i = 0; i < photo.length; i++) {
								p = p + photo[i] + "|";
							}
							// 以方便判断图片数量是否为0 
							p = p + photo.length;
							map.put("photo", "" + p);
							map.put("len", "0" + photo.length);

							rows.add(map);

						}
						Message msg = new Message();
						msg.what = 1;
						msg.obj = rows;
						msg.arg1 = refreshNo;
						handlerLoadData.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 2;
						handlerLoadData.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 2;
					msg.obj = index;
					msg.arg1 = refreshNo;
					handlerLoadData.sendMessage(msg);
				}
			}
		}.start();
	}

	private void onLoadFinish() {
		listView1.stopRefresh();
		listView1.stopLoadMore();
	}

	/**
	 * 下拉刷新事件
	 */
	@Override
	public void onRefresh() {
		// A refresh clears the accumulated rows, then restarts from offset 0.
		tempList.removeAll(tempList);
		refreshCount++;
		initData();
	}

	/**
	 * The offset advances before the fetch; a failed fetch steps it back (handlerLoadData).
	 */
	@Override
	public void onLoadMore() {
		// 加载下一页
		loadDataIndex += LOAD_COUNTS;
		loadData();
	}

	// 初始化
	private void initViews(View view) {
		// 获取id
		listView1 = (XListView) view.findViewById(R.id.chosen_list);
		// 快速回到顶部
		up = (ImageView) view.findViewById(R.id.iv_chosen_up);
		// 用于填充数据
		list = new ArrayList<HashMap<String, Object>>();
		// 用于保存数据
		tempList = new ArrayList<HashMap<String, Object>>();
		// 初始化网络加载数据
		initData();
		// 设置能上拉加载更多
		listView1.setPullLoadEnable(true);
		// 设置要显示数据的适配器
		adapter1 = new ForumMassageAdapter(mActivity, list);
		// 对listView的滑动事件进行监听
		listView1.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The back-to-top button shows only when more than 3 rows exist and the first
				// visible row is past index 1.
				if (totalItemCount > 3 && firstVisibleItem > 1) {
					up.setVisibility(View.VISIBLE);
				} else
					up.setVisibility(View.GONE);

			}
		});
		// listView1添加适配器
		listView1.setAdapter(adapter1);
		listView1.setXListViewListener(this);
		// 一键回到顶部
		up.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				listView1.smoothScrollToPosition(1);
			}
		});
		mHandler = new Handler();
	}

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
		// Inflate the layout for this fragment

		return inflater.inflate(R.layout.fragment_chosen, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// initViews starts loading before the adapter exists. This works only because results
		// arrive through handlerLoadData on the UI thread after initViews returns.
		super.onViewCreated(view, savedInstanceState);
		// 设置数据
		initViews(view);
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
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public String getFragmentName() {
		return TAG;
	}

}
