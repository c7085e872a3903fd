/*
 * Shows a list of sample forum posts with pull-to-refresh and load-more, under a header that holds
 * an auto-advancing image carousel and three tappable panels. Each refresh or load-more waits 2 s
 * on a main-thread Handler. After the wait, initData refills or extends the one list that the
 * adapter reads. The carousel has two drivers. A scheduled task started in onStart and shut down
 * in onStop advances currentItem every 2 s and asks a handler to show that page. A page listener
 * writes each swiped page back into currentItem and moves the highlighted dot. A button that
 * scrolls back toward the top appears once the list has scrolled past its first few rows.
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
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvodor.adapter.ForumMassageAdapter;
import com.dalvodor.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class LoveStationActivity extends Activity implements XListView.IXListViewListener {
	 
    private ViewPager viewPager;
 
    private XListView listView1;
	private ForumMassageAdapter adapter1;
	/**
	 * This handler is created in onCreate, and only the delayed refresh and load-more runnables
	 * use it.
	 */
	private Handler mHandler;
	
	 /**
	  * adapter1 is built on this same list object, so clearing or adding rows and then notifying
	  * the adapter or setting it again updates what is shown.
	  */
	 private ArrayList<HashMap<String, Object>> list;
	// 声明控件
		private TextView  title;
		private ImageView back;
		private ImageView up;

    private List<ImageView> imageViews;// 滑动的图片集合

    private List<View> dots; // 图片标题正文的那些点

    private int[] imageResId; // 图片ID
    private LinearLayout layout1,layout2,layout3;
 
    private String[] titles; // 图片标题
    private int mScreenWidth;
	private int mHight;

    private ScheduledExecutorService scheduledExecutorService;

    /**
     * Written by ScrollTask on the scheduler thread and by the page listener on the main thread;
     * the carousel handler reads it.
     */
    private int currentItem = 0; // 当前图片的索引号
	  private int[] item_message_img={R.drawable.pet1_img1,R.drawable.pet2_img1,R.drawable.pet2_img2};

		private String[] item_message_name={"张三","李四","王五"};
		private String[] item_message_time={"2分钟前","30分钟前","1天前"};
		private String[] item_message_type={"哈士奇","狼狗","金毛"};
		private String[] item_message_title={"宠物狗","加菲猫","狗吃猫"};
		private String[] item_message_content={"宠物狗宠物狗宠物狗宠物狗宠物狗宠物狗宠物狗宠物狗宠物狗宠物狗宠物狗宠物狗宠物狗宠物狗宠物狗宠物狗宠物狗",
				"加菲猫加菲猫加菲猫加菲猫加菲猫加菲猫加菲猫加菲猫加菲猫加菲猫加菲猫加菲猫加菲猫加菲猫加菲猫加菲猫加菲猫加菲猫加菲猫加菲猫",
				  "狗吃猫狗吃猫狗吃猫狗吃猫狗吃猫狗吃猫狗吃猫"};
		private String[] item_message_times={"20","156","768"};
		private String[] item_message_like={"12","88","455"};
		private String[] item_message_comment={"5","25","322"};

    // 切换图片的handler
    private Handler handler = new Handler() {
 
        public void handleMessage(Message msg) {
            viewPager.setCurrentItem(currentItem);
        }
 
    };
    
    /**
	 * 初始化测试数据
	 * */
	private ArrayList<HashMap<String, Object>> initData() {
		// This appends without clearing, so every load-more adds three more rows to list (a
		// refresh clears it first). list must already exist.
		for (int i = 0; i < item_message_img.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// keyed as ForumMassageAdapter reads a row: a post without photos
			map.put("img", item_message_img[i]);
			map.put("name", item_message_name[i]);
			map.put("time", item_message_time[i]);
			map.put("item_message_type", item_message_type[i]);
			map.put("title", item_message_title[i]);
			map.put("content", item_message_content[i]);
			map.put("times", item_message_times[i]);
			map.put("good_num", item_message_like[i]);
			map.put("comment_num", item_message_comment[i]);
			map.put("id", "" + i);
			map.put("len", "0");
			list.add(map);
		}
		return list;
	}
	
	/**
	 * Both indicators are stopped, because one shared method ends either a refresh or a load-more.
	 */
	private void onLoad() {
		listView1.stopRefresh();
		listView1.stopLoadMore();
		}

	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Clearing first makes a refresh end with exactly the three sample rows.
				list.clear();
				initData();
				listView1.setAdapter(adapter1);
				onLoad();
			}
		}, 2000);

	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Load-more keeps the old rows and adds three more, then notifies the adapter so
				// it picks up the new rows.
				initData();
				adapter1.notifyDataSetChanged();
				onLoad();
			}
		}, 2000);

	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
         
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_love_station);
         
        listView1 = (XListView) findViewById(R.id.list_love);
		up=(ImageView) findViewById(R.id.iv_love_up);
		listView1.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				// Stays hidden on short lists: it shows only when there are more than three items
				// and the first visible one is past index 2.
				if (totalItemCount > 3 && firstVisibleItem > 2) {
					up.setVisibility(View.VISIBLE);
				} else {
					up.setVisibility(View.GONE);
				}
			}
		});
		up.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Position 1 is the first item after the header added below.
				listView1.smoothScrollToPosition(1);
			}
		});
		LinearLayout loveHeader = (LinearLayout) getLayoutInflater().inflate(
				R.layout.love_station_header, null);
		// The list has to exist before initData adds rows to it and before the adapter is built
		// from it.
		list = new ArrayList<HashMap<String, Object>>();
		initData();
		listView1.setPullLoadEnable(true);
		adapter1 = new ForumMassageAdapter(this, list);

		// The header is added before setAdapter, which older ListView versions require.
		listView1.addHeaderView(loveHeader, null, true);
		listView1.setAdapter(adapter1);
		listView1.setXListViewListener(this);
		mHandler = new Handler();
		listView1.setFocusable(false);
		// 初始化控件
		title = (TextView) findViewById(R.id.title_tv);
		back = (ImageView) findViewById(R.id.back_img);

		title.setText("爱心站");
		back.setVisibility(View.VISIBLE);
		// 返回
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

        // 加载图片资源
        imageResId = new int[] { R.drawable.a, R.drawable.b,
                R.drawable.c, R.drawable.d, R.drawable.e };
        // 图片的描述
        titles = new String[imageResId.length];
        titles[0] = "巩俐不低俗，我就不能低俗";
        titles[1] = "扑树又回来啦！再唱经典老歌引万人大合唱";
        titles[2] = "揭秘北京电影如何升级";
        titles[3] = "乐视网TV版大派送";
        titles[4] = "热血屌丝的反杀";
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        // This keeps the carousel at a 3.2:1 aspect ratio; for example, a 1080 px wide screen
        // gives 337 px.
        mHight = (int) (mScreenWidth / 3.2);
         
        //获取显示三个模块的布局id
        layout1 = (LinearLayout) loveHeader.findViewById(R.id.ly_love01);
        layout2 = (LinearLayout) loveHeader.findViewById(R.id.ly_love02);
        layout3 = (LinearLayout) loveHeader.findViewById(R.id.ly_love03);
        imageViews = new ArrayList<ImageView>();
 
        // 初始化图片资源
        for (int i = 0; i < imageResId.length; i++) {
        	ImageView imageView=new ImageView(this);
        	imageView.setImageResource(imageResId[i]);
        	imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageViews.add(imageView);
        }
        layout1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
        layout2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
        layout3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
         
        // Five dots in page order; onPageSelected looks them up by page position, so their count
        // has to match imageResId.
        dots = new ArrayList<View>();
        dots.add(loveHeader.findViewById(R.id.v_love_dot0));
        dots.add(loveHeader.findViewById(R.id.v_love_dot1));
        dots.add(loveHeader.findViewById(R.id.v_love_dot2));
        dots.add(loveHeader.findViewById(R.id.v_love_dot3));
        dots.add(loveHeader.findViewById(R.id.v_love_dot4));
         
        viewPager = (ViewPager) loveHeader.findViewById(R.id.vp_love);
         
        // The cast assumes the pager's parent in the header layout is a FrameLayout.
        FrameLayout.LayoutParams lp=(FrameLayout.LayoutParams) viewPager.getLayoutParams();
        lp.height=mHight;
        viewPager.setLayoutParams(lp);
        viewPager.setAdapter(new MyAdapter());// 设置填充ViewPager页面的适配器
        // 设置一个监听器，当ViewPager中的页面改变时调用
        viewPager.setOnPageChangeListener(new MyPageChangeListener());
         
    }
 
    // 填充ViewPager的页面适配器
    private class MyAdapter extends PagerAdapter {
 
        /**
         * The page count comes from the resource array, so there are five pages.
         */
        public int getCount() {
            return imageResId.length;
        }
 
        /**
         * Pages are identified by view identity, because instantiateItem returns the view itself.
         */
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
 
        /**
         * Removing the view lets the same ImageView be added again when its page comes back.
         */
        public void destroyItem(View container, int position, Object object) {
           ((ViewPager) container).removeView((View) object);
        }
 
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(imageViews.get(position));
            return imageViews.get(position);
        }
 
		public void restoreState(Parcelable state, ClassLoader loader) {
		}
		
		/**
		 * Returning null saves no state, so nothing is restored.
		 */
		public Parcelable saveState() {
			return null;
		}

		public void startUpdate(View container) {
		}
		
		public void finishUpdate(View container) {
		}
    }
     
 
    /**
     * 当ViewPager中页面的状态发生改变时调用
     * 
     */
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        private int oldPosition = 0;
 
        /**
         * This method will be invoked when a new page becomes selected.
         * position: Position index of the new selected page.
         */
        public void onPageSelected(int position) {
            // Storing the swiped page here makes the auto-advance continue from the page the user
            // chose.
            currentItem = position;
             
            // The previously highlighted dot goes back to normal before the new one gets focus, so
            // only one dot is highlighted at a time.
            dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
            dots.get(position).setBackgroundResource(R.drawable.dot_focused);
            oldPosition = position;
        }
 
        public void onPageScrollStateChanged(int arg0) {
 
        }
 
        public void onPageScrolled(int arg0, float arg1, int arg2) {
 
        }
 
    }
 
    /**
     * 执行轮播图切换任务
     * 
     */
    private class ScrollTask implements Runnable {
 
        public void run() {
            synchronized (viewPager) {
            	System.out.println("currentItem: " + currentItem);
            	// The index wraps at the end: with five images, 4 becomes (4 + 1) % 5 = 0.
            	currentItem = (currentItem + 1) % imageViews.size();
                // The page change is posted to the main thread, because the ViewPager must be
                // changed from there.
                handler.obtainMessage().sendToTarget(); // 通过Handler切换图片
            }
        }
 
    }
     
    //当Activity不可见的时候停止切换
    @Override
    public void onStop(){
    	// Shutdown stops any further runs; onStart builds a fresh executor, because one that has
    	// been shut down rejects new tasks.
    	scheduledExecutorService.shutdown(); 
    	super.onStop();
    }

	//当Activity重新恢复的时候，重新开始切换
	@Override
	public void onStart(){
		 scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
	     // The first advance comes 1 s after the screen starts, and each one after that follows 2
	     // s later.
	     scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 2, TimeUnit.SECONDS);
		 super.onStart();
	}
    
    
}
