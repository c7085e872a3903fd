/*
 * Shows one post and its comments: onCreate copies the post fields from the intent extras, and
 * init builds a header with the texts, an image pager and its dots, then puts it above an
 * XListView of comments filled from the fixed in-class arrays. While the screen is started, a
 * single-thread scheduled executor advances currentItem every 2 seconds and posts a message to a
 * main-thread handler, which moves the ViewPager. The page-change listener keeps currentItem and
 * the lit dot in step when the user swipes. Pull-to-refresh and load-more each wait 2 seconds and
 * then append the same six sample comments to the shared list. The comment icon swaps the share
 * bar for a comment input, ly_dch and row taps swap it back, and the share icon opens the one-key
 * share dialog.
 */
package com.dalvodor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.dalvodor.adapter.CommentListAdapter;
import com.dalvodor.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 帖子，评论详细页面
 *
 */
public class DetailedContentActivity extends Activity implements XListView.IXListViewListener {

	/**
	 * Wraps the same list instance that initData appends to, so growing list and then notifying
	 * the adapter is enough to show new rows.
	 */
	private CommentListAdapter adapter1;			// 适配器
	private XListView listView1 = null;			// 自定义listView
	/**
	 * Created in init before the first initData call; initData assumes it is non-null.
	 */
	private ArrayList<HashMap<String, Object>> list;	// 存放数据的集合
	private EditText commentEditText;			// 评论时，编辑框

	/**
	 * Five dot views from the header, stored in page order so a pager position indexes its own
	 * dot.
	 */
	private List<View> dots; // 图片标题正文的那些点
	/**
	 * Written by the executor thread in ScrollTask and by the page listener on the main thread.
	 */
	private int currentItem = 0; // 当前图片的索引号
	private int[] imageResId;// 图片ID
	private List<ImageView> imageViews; // 滑动的图片集合
	private LinearLayout shareLayout, commentEdit;	// 分享布局(包括编辑，发帖布局)，评论布局
	private LinearLayout cb_ly1, cb_ly2, cb_ly3, cb_ly4;	// 收藏布局，评论布局，赞布局，分享布局
	private LinearLayout ly_dch;				// 点评，打赏，分享布局
	private ImageView img_back; 				// 返回按钮
	private TextView tv_title;					// 标题
	/**
	 * Created in init on the main thread, so runnables posted through it for refresh and load-more
	 * also run there.
	 */
	private Handler mHandler;
	private String id, name, time, type, title, content, times, len;
	private String photo,good_num,comment_num,photo_num;
	/**
	 * Created anew in each onStart and shut down in each onStop.
	 */
	private ScheduledExecutorService scheduledExecutorService; // 线程池
	private ViewPager viewPager;

	private static String sharedTitle = " ";

	/**
	 * Parallel arrays, six entries each; initData indexes all four by the length of this one, so
	 * the others must be at least as long.
	 */
	private int[] item_comment_userimg = { R.drawable.pet1_img1,
			R.drawable.pet2_img1, R.drawable.pet2_img2, R.drawable.pet2_img2,
			R.drawable.pet2_img2, R.drawable.pet2_img1

	};
	private String[] item_comment_username = { "单身狗", "恩爱狗", "程序猿", "张三",
			"丽思", "王五" };
	private String[] item_comment_time = { "2015-07-30 12:00:00",
			"2015-07-30 12:00:00", "2015-07-30 12:00:00",
			"2015-07-30 12:00:00", "2015-07-30 12:00:00",
			"2015-07-30 12:00:00" };
	private String[] item_comment_content = { "太棒了太棒了太棒了太棒了太棒了太棒了太棒了",
			"太棒了太棒了太棒了太棒了", "太棒了太棒了太棒了太棒了", "广州市太棒了太棒了太棒了太棒了房",
			"广州市太棒了太棒了太棒了太棒了太棒了", "太棒了太棒了太棒了太棒了明珠公寓路边" };

	/**
	 * 执行滑动
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread; the message carries no data, so the page shown is whatever
			// currentItem holds when the message is handled.
			viewPager.setCurrentItem(currentItem);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detailed_content);
		// Expects the launching intent to carry extras; without them bundle is null and the next
		// line throws.
		Bundle bundle = this.getIntent().getExtras();
		this.id = bundle.getString("id");
		this.name = bundle.getString("name");
		this.time = bundle.getString("time");
		this.type = bundle.getString("type");
		this.title = bundle.getString("title");
		this.content = bundle.getString("content");
		this.times = bundle.getString("times");
		this.good_num=bundle.getString("good_num");
		this.comment_num=bundle.getString("comment_num");
		this.photo_num=bundle.getString("photo_num");
		this.photo = bundle.getString("photo");
		this.len = bundle.getString("len");
		// init has to run here in onCreate because onStart's ScrollTask and the listeners rely on
		// viewPager, imageViews and list being set up.
		init(); // 初始化控件
		initEvent(); // 初始化监听函数
	}

	/**
	 * 初始化数据
	 */
	private ArrayList<HashMap<String, Object>> initData() {
		// Each call appends six more maps and returns the same list, so after the first refresh
		// the list holds 12 rows, after a second 18.
		for (int i = 0; i < item_comment_userimg.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("item_comment_userimg", item_comment_userimg[i]);
			map.put("item_comment_username", item_comment_username[i]);
			map.put("item_comment_time", item_comment_time[i]);
			map.put("item_comment_content", item_comment_content[i]);
			list.add(map);
		}
		return list;
	}

	/**
	 * Ends both the pull-down refresh and the footer load-more states once the delayed work is
	 * done.
	 */
	private void onLoad() {
		listView1.stopRefresh();
		listView1.stopLoadMore();
	}

	// /刷新
	@Override
	public void onRefresh() {
		// The runnable fires 2000 ms later on the main thread, so the list and the adapter are
		// only touched there.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 模拟加载数据
				initData();
				// Reattaching the same adapter makes the list rebuild all rows from the top rather
				// than just notifying it.
				listView1.setAdapter(adapter1);
				onLoad();
			}
		}, 2000);
	}

	// 加载更多
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 模拟加载更多数据
				initData();
				// The list grew in place, so a notify is enough to show the appended rows.
				adapter1.notifyDataSetChanged();
				onLoad();
			}
		}, 2000);
	}

	private void init() {
		listView1 = (XListView) findViewById(R.id.lv_comment_content);
		cb_ly1 = (LinearLayout) findViewById(R.id.cb_ly1);
		cb_ly2 = (LinearLayout) findViewById(R.id.cb_ly2);
		cb_ly3 = (LinearLayout) findViewById(R.id.cb_ly3);
		cb_ly4 = (LinearLayout) findViewById(R.id.cb_ly4);
		// Inflated without a parent; its texts, pager and dots are found on contentHeader, not on
		// the activity layout.
		LinearLayout contentHeader = (LinearLayout) getLayoutInflater().inflate(R.layout.detailed_content_header, null);
		((TextView)contentHeader.findViewById(R.id.tv_content_username)).setText(name);
		((TextView)contentHeader.findViewById(R.id.tv_content_dateline)).setText(time);
		((TextView)contentHeader.findViewById(R.id.tv_content_invitation_title)).setText(title);
		((TextView)contentHeader.findViewById(R.id.tv_content_invitation_con)).setText(content);
		((TextView)contentHeader.findViewById(R.id.tv_content_visit)).setText(times);
		// 分享布局
		shareLayout = (LinearLayout) findViewById(R.id.ly_content001);
		commentEdit = (LinearLayout) findViewById(R.id.ly_content002);
		commentEditText = (EditText) findViewById(R.id.ed_content_comment);
		ly_dch = (LinearLayout) findViewById(R.id.sv_dch);

		// Must exist before initData fills it and before the adapter is given it.
		list = new ArrayList<HashMap<String, Object>>();
		initData();
		listView1.setPullLoadEnable(true);
		adapter1 = new CommentListAdapter(DetailedContentActivity.this, list);
		// The header is added before setAdapter, which older ListView versions require.
		listView1.addHeaderView(contentHeader);
		listView1.setOnItemClickListener(new CommentItemClickListener1());
		listView1.setAdapter(adapter1);
		listView1.setXListViewListener(this);
		listView1.setFocusable(false);
		mHandler = new Handler();

		// 点击评论图标
		cb_ly2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The share bar and the comment bar are shown one at a time; this listener,
				// ly_dch's listener and the row listener switch between them.
				shareLayout.setVisibility(View.GONE);
				commentEdit.setVisibility(View.VISIBLE);
				commentEditText.setHint("说点什么吧...");
				commentEditText.setText("");
				commentEdit.setFocusable(true);
			}
		});

		// 分享
		cb_ly4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showShare();
			}
		});

		ly_dch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				shareLayout.setVisibility(View.VISIBLE);
				commentEdit.setVisibility(View.GONE);
			}
		});

		img_back = (ImageView) findViewById(R.id.content_back_img);
		tv_title = (TextView) findViewById(R.id.content_title_tv);

		img_back.setVisibility(View.VISIBLE);
		tv_title.setText("详细页面");

		// Five images; the pager count, the dots list and ScrollTask's wraparound all depend on
		// this length.
		imageResId = new int[] { R.drawable.a, R.drawable.b, R.drawable.c,
				R.drawable.d, R.drawable.e };

		// 点击返回按钮
		img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 实例化imageviews
		imageViews = new ArrayList<ImageView>();
		// Each ImageView is built once and reused; instantiateItem adds the same instance again
		// whenever its page is needed.
		for (int i = 0; i < imageResId.length; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setImageResource(imageResId[i]);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP); // 设置居中
			imageViews.add(imageView);
		}

		// 显示的小圆点
		dots = new ArrayList<View>();
		dots.add(contentHeader.findViewById(R.id.v_content_dot0));
		dots.add(contentHeader.findViewById(R.id.v_content_dot1));
		dots.add(contentHeader.findViewById(R.id.v_content_dot2));
		dots.add(contentHeader.findViewById(R.id.v_content_dot3));
		dots.add(contentHeader.findViewById(R.id.v_content_dot4));

		// The pager lives in the list header, so it scrolls away with the header.
		viewPager = (ViewPager) contentHeader.findViewById(R.id.vp_content); // 显示图片控件
		MyAdapter myAdapter = new MyAdapter();
		// 为viewpager设置adapter
		viewPager.setAdapter(myAdapter);
		// 为viewpager设置滑动监听事件
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
	}

	/**
	 * ViewPage的监听事件
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		// 记录上一次被选中的页面的位置position(默认为第一条显示
		private int oldPosition = 0;

		// 当前页面滑动时调用此方法
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		// 页面被选中时调用此方法
		public void onPageSelected(int position) {
			// 记录当前页面position
			currentItem = position;
			// 使原来被选中的点变暗
			dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
			// 使滑动到的点变亮
			dots.get(position).setBackgroundResource(R.drawable.dot_focused);
			// 把当前页面的position赋值给原来的页面的position
			oldPosition = position;
		}

		// 当页面滑动状态改变时调用此方法
		public void onPageScrollStateChanged(int arg0) {

		}
	}

	/**
	 * Serves the prebuilt imageViews as pages: instantiateItem adds the view for a position to the
	 * pager and returns that view as the page key, and destroyItem removes it again.
	 */
	private class MyAdapter extends PagerAdapter {

		/**
		 * 获得viewpager中的view的数量
		 */
		public int getCount() {
			return imageResId.length;
		}

		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		/**
		 * 获得每一个初始化的view
		 */
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(imageViews.get(position));
			return imageViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The key returned by instantiateItem is the view itself, so identity comparison is
			// enough.
			return view == object;
		}

		/**
		 * 获取状态
		 */
		public Parcelable saveState() {
			// Returning null means no pager state is saved or restored.
			return null;
		}

		/**
		 * API文档说明：No-op.
		 */
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		/**
		 * 用于开始更改
		 */
		public void startUpdate(View container) {

		}

		/**
		 * 完成更改时调用
		 */
		public void finishUpdate(View container) {

		}

	}

	private void initEvent() {

	}

	// 即时状态切换
	@Override
	public void onStart() {
		// A shut-down executor cannot be restarted, so each onStart makes a new one; the first
		// tick comes after 1 second, then one every 2 seconds.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 2,
				TimeUnit.SECONDS);
		super.onStart();
	}

	// 不可见状态，关闭线程池
	@Override
	public void onStop() {
		// Stops further ticks while the activity is not visible; onStart schedules them again.
		scheduledExecutorService.shutdown();
		super.onStop();
	}

	/**
	 * Runs on the executor thread and never touches views; it only advances the index and posts a
	 * message so the handler changes the page on the main thread.
	 */
	private class ScrollTask implements Runnable {

		@Override
		public void run() {
			synchronized (viewPager) {
				System.out.println("currentItem: " + currentItem);
				// Wraps past the last image, e.g. with 5 images currentItem 4 becomes (4 + 1) % 5
				// = 0.
				currentItem = (currentItem + 1) % imageViews.size();
				handler.obtainMessage().sendToTarget();
			}
		}
	}

	/**
	 * 跟进评论写评论
	 *
	 */
	public class CommentItemClickListener1 implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Any row tap hides the comment input and brings the share bar back.
			shareLayout.setVisibility(View.VISIBLE);
			commentEdit.setVisibility(View.GONE);
		}
	}

	/**
	 * 实现图片分享功能
	 */
	private void showShare() {
		// Initializes the share library and builds a fresh OnekeyShare on each tap with fixed
		// title, text, links and a local image path that must exist on the device.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
		oks.setTitle(getString(R.string.share));
		// titleUrl是标题的网络链接，仅在人人网和QQ空间使用
		oks.setTitleUrl("http://www.sohu.com");
		// text是分享文本，所有平台都需要这个字段
		oks.setText("我是分享文本");
		// imagePath是图片的本地路径，Linked-In以外的平台都支持此参数
		oks.setImagePath("/sdcard/sss.jpg");// 确保SDcard下面存在此张图片
		// url仅在微信（包括好友和朋友圈）中使用
		oks.setUrl("http://www.sohu.com");
		// comment是我对这条分享的评论，仅在人人网和QQ空间使用
		oks.setComment("我是测试评论文本");
		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl("http://www.sohu.com");

		// 启动分享GUI
		oks.show(this);
	}
}
