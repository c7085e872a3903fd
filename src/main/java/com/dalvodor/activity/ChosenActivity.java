/*
 * Shows forum posts in a pull-to-refresh list that loads more pages on demand. Each load fetches
 * five posts at an offset on a background thread and parses the JSON reply with Gson into maps of
 * display strings. It then posts the result to handlerLoadData on the main thread. That handler
 * rebuilds list from tempList and notifies the adapter. A refresh empties tempList, resets the
 * offset and raises refreshCount so late replies are ignored. A failed load of the latest page
 * steps the offset back so the next load-more asks for it again.
 */
package com.dalvodor.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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

public class ChosenActivity extends Activity implements XListView.IXListViewListener{
	private ForumMassageAdapter adapter1;
	private ImageView back;
	private TextView title;
	private XListView listView1;
	private ImageView up;
	/**
	 * The adapter keeps this same instance, so it is only changed in place, never reassigned.
	 */
	private ArrayList<HashMap<String, Object>> list;
	private ArrayList<HashMap<String, Object>> tempList;
	private Handler mHandler;
	/**
	 * Offset sent as firstResult; it moves in steps of LOAD_COUNTS, e.g. 0, 5, 10.
	 */
	private int loadDataIndex = 0;
	/**
	 * Raised by each refresh: the rows of a load started before it are dropped.
	 */
	private int refreshCount = 0;
	private static final int LOAD_COUNTS = 5;
	/**
	 * The offset is appended at the end, so index 10 asks for five posts starting at 10.
	 */
	private static final String LOAD_DATA_URL = "http://www.server.example/appServlet/findChatSpecialAction.action?maxResult="
			+ LOAD_COUNTS + "&firstResult=";
	private AsyncBitmapLoader asyncBitmapLoader = new AsyncBitmapLoader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chosen);
		
		initTitleBar();
		initViews();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initData() {
		loadDataIndex = 0;
		loadData();
	}
	/**
	 * Built while the activity is constructed on the main thread, so messages are handled there
	 * and may touch the adapter. Message 1 means rows arrived (obj, arg1 the refresh count when the
	 * load started), and 2 means an empty reply or a failure (obj the failed offset). Both end the
	 * refresh and load-more indicators.
	 */
	private Handler handlerLoadData=new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				if (msg.arg1 != refreshCount)
					break;
				// tempList holds every page loaded since the last refresh, so list is replaced by
				// it as a whole rather than appended to. Only this thread touches tempList.
				// a post deleted from the list (ForumMassageAdapter) stays out of it
				tempList.retainAll(list);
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
	private void loadData() {
		// Copied now because the fields may change on the main thread while the request runs;
		// replies carry these copies back.
		final int refreshNo = refreshCount, index = loadDataIndex;
		new Thread() {

			@Override
			public void run() {
				try {
					String str = HttpConnect.doGet(LOAD_DATA_URL
							+ index);
					// A reply of exactly "[]" means no more posts; any exception while fetching or
					// parsing goes to the catch below.
					if (!str.equals("[]")) {
						Gson gson = new Gson();
						Type lt = new TypeToken<List<ForumInfo>>() {
						}.getType();
						List<ForumInfo> ll = gson.fromJson(str, lt);
						ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();

						for (ForumInfo forumInfo : ll) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							// All values but img are stored as strings.
							map.put("id", "" + forumInfo.getChat_id());
							map.put("img", forumInfo.getImage_url());
							map.put("name", UnicodeUtil.unicodeToString(forumInfo
									.getAccount()));
							map.put("time", DateTimeUtils.timeSpace(forumInfo
									.getTime()));
							map.put("title", UnicodeUtil
									.unicodeToString(forumInfo.getTitle()));
							map.put("content", UnicodeUtil
									.unicodeToString(forumInfo.getContent()));
							map.put("times", "" + forumInfo.getVisitCount());
							map.put("good_num", "" + forumInfo.getGreatCount());
							map.put("comment_num", "" + forumInfo.getCommentCount());
							map.put("item_forum_vip", "" + forumInfo.getVip());
							map.put("photo_num", ""
									+ forumInfo.getImages().length);
							String[] photo = forumInfo.getImages();
							// 图片地址以"|"分隔，末尾附上图片数量
							String p = "";
							for (int i = 0; i < photo.length; i++) {
								p += photo[i] + "|";
							}
							// E.g. images a and b give "a|b|2".
							p += photo.length;
							map.put("photo", "" + p);
							// E.g. 2 images give "02" and 12 give "012".
							map.put("len", "0" + photo.length);
							rows.add(map);
						}
						Message msg=new Message();
						msg.what=1;
						msg.obj=rows;
						msg.arg1=refreshNo;
						handlerLoadData.sendMessage(msg);
					} else {
						Message msg=new Message();
						// This message has no obj and no arg1, so the handler's rollback test
						// fails and the offset keeps its advance.
						msg.what=2;
						handlerLoadData.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg=new Message();
					msg.what=2;
					// The failed offset lets the handler roll back only if this was the newest
					// page asked for.
					msg.obj=index;
					msg.arg1=refreshNo;
					handlerLoadData.sendMessage(msg);
				}
				
			}
		}.start();
	}
	/**
	 * Both indicators are stopped whatever kind of load just ended.
	 */
	private void onLoadFinish(){
		listView1.stopRefresh();
		listView1.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		// Cleared so the first page after a refresh replaces the whole list instead of adding to
		// it.
		tempList.removeAll(tempList);
		// Any load still running keeps the old count, so its rows are dropped when they arrive.
		refreshCount++;
		initData();
	}

	@Override
	public void onLoadMore() {
		// Moved forward before the request, e.g. from 0 to 5 for the second page.
		loadDataIndex += LOAD_COUNTS;
		loadData();
	}

	private void initTitleBar() {
		back = (ImageView) findViewById(R.id.back_img);
		title = (TextView) findViewById(R.id.title_tv);
		title.setText("精选");
		
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	/**
	 * Expects what to be a view id in this activity and obj a Bitmap. A null bitmap is skipped,
	 * and any exception, such as a missing view, is printed and ignored.
	 */
	private Handler downloadImgHandler = new Handler(new Handler.Callback() {
		private ImageView iv;

		@Override
		public boolean handleMessage(Message msg) {

			try {
				iv = (ImageView) findViewById(msg.what);
				Bitmap bm = ((Bitmap) msg.obj);
				if (bm != null)
					iv.setImageBitmap(bm);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

	});
	private void initViews() {
		listView1 = (XListView) findViewById(R.id.chosen_list1);
		up = (ImageView) findViewById(R.id.iv_chosen_up1);

		
		list = new ArrayList<HashMap<String, Object>>();
		tempList = new ArrayList<HashMap<String, Object>>();
		// The first load starts before adapter1 exists; its reply is handled on the main thread
		// only after onCreate returns, by which time the adapter is set.
		initData();
		listView1.setPullLoadEnable(true);

		adapter1 = new ForumMassageAdapter(this, list);
		listView1.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The up button shows only when there are more than three items and the first
				// visible position is past 1.
				if (totalItemCount > 3 && firstVisibleItem > 1) {
					up.setVisibility(View.VISIBLE);
				} else {
					up.setVisibility(View.GONE);
				}

			}
		});
		listView1.setAdapter(adapter1);
		listView1.setXListViewListener(this);
		up.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listView1.smoothScrollToPosition(1);
			}
		});

		mHandler = new Handler();
	}

}
