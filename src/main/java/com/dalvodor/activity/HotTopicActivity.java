/*
 * Shows a pull-to-refresh list of hot topics fetched page by page over HTTP, below a header whose
 * image pager turns on its own. init sets up the list, adapter and header pager, then starts the
 * first page load. loadData fetches one page on a background thread and hands the rows to
 * handlerLoadData, which merges them into tempList and list on the main thread. onRefresh and
 * onLoadMore move the page offset, and refreshCount lets replies from before a refresh be dropped.
 * onStart and onStop start and stop a timed task that advances the pager through handler, while
 * MyPageChangeListener keeps the dots in step.
 */
package com.dalvodor.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalvodor.adapter.HotTopicAdapter;
import com.dalvodor.bean.HotTopic;
import com.dalvodor.data.HttpConnect;
import com.dalvodor.utils.UnicodeUtil;
import com.dalvodor.view.XListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The activity is its own list listener, so pulls on listView1 call onRefresh and onLoadMore
 * below.
 */
public class HotTopicActivity extends Activity implements XListView.IXListViewListener {

	/**
	 * Rows shown by adapter1, which keeps this same object, so it is filled in place and never
	 * reassigned after init.
	 */
	private ArrayList<HashMap<String, Object>> list;
	/**
	 * Every row received since the last refresh, in arrival order; list is rebuilt from it after
	 * each page.
	 */
	private ArrayList<HashMap<String, Object>> tempList;
	private XListView listView1;
	private HotTopicAdapter adapter1;
	private ImageView img_back;
	private TextView tv_title;

	private Handler mHandler;
	private List<ImageView> imageViews;
	private List<View> dots;
	/**
	 * Index of the pager page shown, written by the pager listener on the main thread and by
	 * ScrollTask on the executor thread.
	 */
	private int currentItem = 0;
	private ViewPager viewPager;
	private int[] imageResId;// 图片ID
	private ScheduledExecutorService scheduledExecutorService;
	private int mScreenWidth;
	/**
	 * Pager height in pixels, the screen width divided by 3.2: a width of 1080 gives 337.5, cut to
	 * 337.
	 */
	private int mHight;
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	private final static int LOAD_COUNTS = 10;
	/**
	 * The page offset is appended to this URL, so offset 20 asks for up to ten rows starting at
	 * row 20.
	 */
	private final static String LOAD_DATA_URL = "http://api.example/dalvodorServlet/findTopicHotAction.action?maxResult="
			+ LOAD_COUNTS + "&firstResult=";
	/**
	 * Offset of the latest page asked for: 0 after a refresh, plus LOAD_COUNTS for each load-more.
	 */
	private int loadDataIndex = 0;
	/**
	 * Raised by each refresh: the rows of a load started before it are dropped.
	 */
	private int refreshCount = 0;

	/**
	 * Restarts paging at offset 0; onRefresh clears tempList first so the new first page replaces
	 * what is shown.
	 */
	private void initData() {
		loadDataIndex = 0;
		loadData();
	}

	private void loadData() {
		// The request runs off the main thread. The page's rows reach the handler in a message,
		// and only the handler changes tempList, list and the adapter, on the main thread.
		final int refreshNo = refreshCount, index = loadDataIndex;
		new Thread() {
			@Override
			public void run() {
				try {
					String response = HttpConnect.doGet(LOAD_DATA_URL
							+ index);
					// An empty JSON array means no more rows, so only the refresh and load-more
					// indicators are stopped. A failed request or parse lands in the catch and
					// does the same, but sends its offset so the next load-more asks for it again.
					if (!response.equals("[]")) {
						Gson gson = new Gson();
						Type lt = new TypeToken<List<HotTopic>>() {
						}.getType();
						List<HotTopic> ll = gson.fromJson(response, lt);
						ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
						for (HotTopic hotTopic : ll) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("item_hot_id",
									hotTopic.getId() + "");
							map.put("item_hot_img",
									hotTopic.getImage_url());
							map.put("item_hot_title",
									hotTopic.getTitle());
							map.put("item_hot_content", UnicodeUtil.unicodeToString(
									hotTopic.getDetail()));
							map.put("item_hot_comment", hotTopic.getDiscuss() + "");
							map.put("item_hot_read",
									hotTopic.getVisit() + "");
							map.put("item_hot_care",
									hotTopic.getCare() + "");
							map.put("topic_id",
									hotTopic.getId());
							rows.add(map);
						}
						Message msg = new Message();
						msg.what = 1;
						msg.obj = rows;
						// The refresh number goes in arg1 so the handler can drop this page if a
						// refresh happened in the meantime.
						msg.arg1 = refreshNo;
						handlerLoadData.sendMessage(msg);
					} else {
						Message msg = new Message();
						// No offset is attached, so the handler leaves loadDataIndex as it is.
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

	/**
	 * Created with the activity on the main thread, so its callback runs there; what 1 carries a
	 * page of rows, and what 2 means no more data or a failure.
	 */
	private Handler handlerLoadData = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// A page from before the latest refresh is ignored, and the pull indicators are
				// not stopped for it.
				if (msg.arg1 != refreshCount)
					break;
				// tempList holds every page since the last refresh, so list is emptied and
				// refilled with all of it. The adapter holds this same list object, so it is
				// changed in place rather than replaced. Only this thread touches tempList.
				tempList.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
				list.removeAll(list);
				list.addAll(0, tempList);
				adapter1.notifyDataSetChanged();
				onLoadFinish();
				break;
			case 2:
				// A failed page is asked again by the next load-more, if it is the last one asked
				// for since the latest refresh.
				if (msg.obj != null && msg.arg1 == refreshCount && (Integer) msg.obj == loadDataIndex && loadDataIndex > 0)
					loadDataIndex -= LOAD_COUNTS;
				onLoadFinish();
				break;
			}
			return false;
		}
	});
	/**
	 * Runs after every reply that is not dropped, so both indicators stop whichever pull started
	 * the load.
	 */
	private void onLoadFinish() {
		listView1.stopRefresh();
		listView1.stopLoadMore();

	}

	@Override
	public void onRefresh() {
		// The rows on screen stay until the first new page arrives and replaces them.
		tempList.clear();
		refreshCount++;
		initData();
	}

	@Override
	public void onLoadMore() {
		// The offset moves before the load; the handler moves it back if this page fails.
		loadDataIndex += LOAD_COUNTS;
		loadData();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hot_topic);
		init();

	}

	/**
	 * The lists are created before the first load so its reply has somewhere to go.
	 */
	private void init() {
		img_back = (ImageView) findViewById(R.id.hot_back_img);
		tv_title = (TextView) findViewById(R.id.hot_title_tv);
		listView1 = (XListView) findViewById(R.id.lv_hot_content);
		LinearLayout hotTopicHeader = (LinearLayout) getLayoutInflater()
				.inflate(R.layout.hottopic_header, null);
		
		list = new ArrayList<HashMap<String, Object>>();
		tempList = new ArrayList<HashMap<String, Object>>();
		// The reply is handled on this same thread, so it cannot be processed before adapter1 is
		// set below.
		initData();
		listView1.setPullLoadEnable(true);
		adapter1 = new HotTopicAdapter(this, list);
		listView1.addHeaderView(hotTopicHeader);
		listView1.setAdapter(adapter1);
		listView1.setXListViewListener(this);
		listView1.setFocusable(false);
		mHandler = new Handler();

		imageResId = new int[] { R.drawable.a, R.drawable.b, R.drawable.c };
		img_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		 //设置本地图片资源
		imageViews = new ArrayList<ImageView>();
		ImageView imageView;
		// One ImageView per drawable, in imageResId order, so pager position i shows
		// imageResId[i].
		for(int i = 0; i < imageResId.length; i ++) {
			imageView = new ImageView(this);
			imageView.setImageResource(imageResId[i]);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageViews.add(imageView);
		}
		// Three dots for the three images; onPageSelected indexes this list by pager position.
		dots = new ArrayList<View>();
		dots.add(hotTopicHeader.findViewById(R.id.v_hot_dot0));
		dots.add(hotTopicHeader.findViewById(R.id.v_hot_dot1));
		dots.add(hotTopicHeader.findViewById(R.id.v_hot_dot2));
		viewPager = (ViewPager) hotTopicHeader.findViewById(R.id.vp_hot);
		//Get dimensions of the device's display
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		mScreenWidth = metrics.widthPixels;
		mHight = (int) ((double) mScreenWidth/3.2);
		//设置ViewPager高度
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) viewPager.getLayoutParams();
		params.height = mHight;
		viewPager.setLayoutParams(params);
		//设置ViewPager
		viewPager.setAdapter(new MyAdapter());
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
	}
	
	/**
	 * 利用线程池定时执行动画轮换
	 */
	@Override
	public void onStart() {
		// A new executor on each start, since the one shut down in onStop cannot take new tasks.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// First step after one second, then one every two seconds.
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 
				1, 2, TimeUnit.SECONDS);
		super.onStart();
	}
	
	/**
	 * 暂停动画轮换
	 */
	@Override
	public void onStop() {
		scheduledExecutorService.shutdown();
		super.onStop();
	}
	
	/**
	 * Serves the prebuilt imageViews, and each page's key is its own view, so isViewFromObject
	 * tests identity.
	 */
	private class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageResId.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(imageViews.get(position));
			return imageViews.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
			
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
			
		}

	}

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Page whose dot is lit, so that dot can be reset when another page is picked; starts at 0
		 * to match the first page.
		 */
		private int oldPosition = 0;
		
		public void onPageScrollStateChanged(int arg0) {
			
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		public void onPageSelected(int position) {
			// Keeps currentItem in step with swipes, so the next timed step continues from the
			// page the user chose.
			currentItem = position;
			dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
			dots.get(position).setBackgroundResource(R.drawable.dot_focused);
			oldPosition = position;
		}

	}

	/**
	 * 执行图片轮换任务
	 */
	private class ScrollTask implements Runnable {

		public void run() {
			synchronized (viewPager) {
				System.out.println("currentItem: " + currentItem);
				// Wraps around: with three images, 2 becomes 0.
				currentItem = (currentItem + 1) % imageViews.size();
				// The pager is changed only on the main thread, so the step goes through handler,
				// which reads currentItem there.
				handler.obtainMessage().sendToTarget();
			}
		}

	}

	/**
	 * 接收子线程传递过来的数据
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			viewPager.setCurrentItem(currentItem);
		}
	};

	private Handler downloadImgHandler = new Handler(new Handler.Callback() {
		ImageView iv;

		@Override
		public boolean handleMessage(Message msg) {
			try {
				// msg.what is taken as a view id; a null bitmap leaves that view as it was.
				iv = (ImageView) findViewById(msg.what);
				Bitmap bm = (Bitmap) msg.obj;
				if (bm != null)
					iv.setImageBitmap(bm);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
	});
}
