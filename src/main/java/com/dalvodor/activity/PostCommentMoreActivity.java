/*
 * Shows every comment of a post, a discussion or an activity in a pull-to-refresh list, fetching
 * it from the server one page of LOAD_COUNTS rows at a time. onCreate reads the target from the
 * intent extras and starts the first load. onRefresh and onLoadMore set the page offset and call
 * loadData. loadData fetches and parses one page on a worker thread and posts the rows to
 * handlerLoadData. That handler runs on the main thread: it appends the rows to tempList, rebuilds
 * the adapter's list from it and stops the list's spinners.
 */
package com.dalvodor.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalvodor.adapter.CommentListAdapter;
import com.dalvodor.bean.CommentBean;
import com.dalvodor.bean.Comments;
import com.dalvodor.data.AsyncBitmapLoader;
import com.dalvodor.data.HttpConnect;
import com.dalvodor.utils.UnicodeUtil;
import com.dalvodor.view.XListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PostCommentMoreActivity extends Activity implements
		View.OnClickListener, XListView.IXListViewListener {

	/**
	 * Only the id that matches type goes into the request; the other two may be null.
	 */
	private String chatId;
	private String discussId;
	private String activityId;
	private String chatTitle;
	private TextView tv_morecomment_title;
	private String type;// 1:帖子 2:讨论 3:活动

	private Handler mHandler;
	/**
	 * list is the adapter's backing list and keeps the same object for its whole life. tempList
	 * gathers every page since the latest refresh.
	 */
	private ArrayList<HashMap<String, Object>> list, tempList;
	private CommentListAdapter adapter1;
	/**
	 * firstResult offset of the newest page asked for: 0, then 10, 20 and so on.
	 */
	private int loadDataIndex = 0;
	// Raised by each refresh: the rows of a load started before it are dropped.
	private int refreshCount = 0;
	/**
	 * Page size. It is built into each URL as maxResult and is also the step of loadDataIndex.
	 */
	private static final int LOAD_COUNTS = 10;
	private AsyncBitmapLoader asyncBitmapLoader = new AsyncBitmapLoader();
	private XListView listView1;

	/**
	 * The URL ends in "firstResult=", so loadData appends the offset and then the id parameter.
	 * For example, offset 20 of a post gives "...maxResult=10&firstResult=20&chat_id=" followed by
	 * chatId.
	 */
	private static final String URL_COMMENT = "http://www.server.example/appServlet/chatDelimitAction_findComment.action?maxResult="
			+ LOAD_COUNTS + "&firstResult=";// +chat_id
	private static final String URL_DISCUSS_COMMENT = "http://www.server.example/appServlet/findDiscussAllCommentAction.action?maxResult="
			+ LOAD_COUNTS + "&firstResult=";// +discuss_id
	private static final String URL_ACTIVITY_COMMENT = "http://www.server.example/appServlet/findActivityCommentAction.action?maxResult="
			+ LOAD_COUNTS + "&firstResult=";// +activity_id

	// msg.what 为图片控件的 id，msg.obj 为下载好的图片
	private Handler downloadImgHandler = new Handler(new Handler.Callback() {
		private ImageView iv;

		@Override
		public boolean handleMessage(Message msg) {
			try {
				iv = (ImageView) findViewById(msg.what);
				Bitmap bm = (Bitmap) msg.obj;
				if (bm != null) {
					iv.setImageBitmap(bm);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
	});

	/**
	 * Resets the offset so the request starts at the first comment.
	 */
	private void initData() {
		loadDataIndex = 0;
		loadData();
	}

	@SuppressWarnings("unchecked")
	private void loadData() {
		// Takes a copy of the refresh number and offset at call time. The worker then reports the
		// request it was started for, even if a refresh or load-more changes the fields before it
		// ends.
		final int refreshNo = refreshCount, index = loadDataIndex;
		new Thread() {
			@Override
			public void run() {
				try {
					ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
					// Only "1", "2" and "3" are fetched. Any other type sends an empty row list as
					// a success.
					if (type.equals("1")) {
						String str = HttpConnect.doGet(URL_COMMENT
								+ (index + "") + "&chat_id=" + chatId);
						// An empty array carries no obj, so the handler keeps loadDataIndex
						// advanced.
						if (str.equals("[]")) {// 没有更多数据
							Message msg = new Message();
							msg.what = 2;
							handlerLoadData.sendMessage(msg);
							return;
						}
						Gson gson = new Gson();
						// This local Type hides the type field inside this branch only.
						Type type = new TypeToken<List<CommentBean>>() {
						}.getType();
						List<CommentBean> ll = gson.fromJson(str, type);
						CommentBean commentBean;
						HashMap<String, Object> map;
						// Each bean becomes one map keyed by the row's view names. Account and
						// content are decoded by unicodeToString; the image URL is stored as is.
						for (int i = 0; i < ll.size(); i++) {
							commentBean = ll.get(i);
							map = new HashMap<String, Object>();
							map.put("item_comment_userimg",
									commentBean.getImage_url());
							map.put("item_comment_username", UnicodeUtil
									.unicodeToString(commentBean.getAccount()));
							map.put("item_comment_content",
									UnicodeUtil.unicodeToString(commentBean
											.getContent()));
							rows.add(map);
						}
					} else if (type.equals("2")) {
						String str = HttpConnect
								.doGet(URL_DISCUSS_COMMENT
										+ (index + "") + "&discuss_id="
										+ discussId);
						if (str.equals("[]")) {// 没有更多数据
							Message msg = new Message();
							msg.what = 2;
							handlerLoadData.sendMessage(msg);
							return;
						}
						Gson gson = new Gson();
						Type type = new TypeToken<List<CommentBean>>() {
						}.getType();
						List<CommentBean> ll = gson.fromJson(str, type);
						CommentBean commentBean;
						HashMap<String, Object> map;
						for (int i = 0; i < ll.size(); i++) {
							commentBean = ll.get(i);
							map = new HashMap<String, Object>();
							map.put("item_comment_userimg",
									commentBean.getImage_url());
							map.put("item_comment_username", UnicodeUtil
									.unicodeToString(commentBean.getAccount()));
							map.put("item_comment_content",
									UnicodeUtil.unicodeToString(commentBean
											.getContent()));
							rows.add(map);
						}
					} else if (type.equals("3")) {
						String str = HttpConnect
								.doGet(URL_ACTIVITY_COMMENT
										+ (index + "")
										+ "&activity_id=" + activityId);
						if (str.equals("[]")) {// 没有更多数据
							Message msg = new Message();
							msg.what = 2;
							handlerLoadData.sendMessage(msg);
							return;
						}
						Gson gson = new Gson();
						// Activity comments parse into Comments instead of CommentBean but fill
						// the same three keys.
						Type type = new TypeToken<List<Comments>>() {
						}.getType();
						List<Comments> ll = gson.fromJson(str, type);
						Comments commentBean;
						HashMap<String, Object> map;
						for (int i = 0; i < ll.size(); i++) {
							commentBean = ll.get(i);
							map = new HashMap<String, Object>();
							map.put("item_comment_userimg",
									commentBean.getImage_url());
							map.put("item_comment_username", UnicodeUtil
									.unicodeToString(commentBean.getAccount()));
							map.put("item_comment_content",
									UnicodeUtil.unicodeToString(commentBean
											.getContent()));
							rows.add(map);
						}
					}
					Message msg = new Message();
					msg.what = 1;
					msg.obj = rows;
					msg.arg1 = refreshNo;
					handlerLoadData.sendMessage(msg);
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
	 * Built in a field initializer on the main thread, so its messages run on the main looper.
	 * This keeps list and tempList off the worker threads.
	 */
	private Handler handlerLoadData = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 成功加载更多
				// Drops a page whose load began before the latest refresh.
				if (msg.arg1 != refreshCount)
					break;
				// Only this thread touches tempList.
				tempList.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
				// Empties list and refills it from tempList, so list always mirrors tempList. The
				// adapter's reference stays valid because the object is never replaced.
				list.removeAll(list);
				list.addAll(0, tempList);
				adapter1.notifyDataSetChanged();
				onLoadFinish();
				break;
			case 2:// 没有更多数据或加载失败
				// A failed page (obj its offset) is asked again by the next load-more, if it is
				// the last one asked for since the latest refresh.
				if (msg.obj != null && msg.arg1 == refreshCount && (Integer) msg.obj == loadDataIndex && loadDataIndex > 0)
					loadDataIndex -= LOAD_COUNTS;
				onLoadFinish();
				break;
			}
			return false;
		}
	});

	/**
	 * Stops both spinners, whichever one started the load.
	 */
	private void onLoadFinish() {
		listView1.stopRefresh();
		listView1.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		// Clearing tempList drops the earlier pages. The screen still shows the old rows until the
		// first page arrives, because list is rebuilt only on success.
		tempList.clear();
		refreshCount++;
		initData();
	}

	@Override
	public void onLoadMore() {
		// The offset moves before the request, e.g. 0 to 10 asks for rows 10–19.
		loadDataIndex += LOAD_COUNTS;
		loadData();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_comment_more);
		Bundle b = getIntent().getExtras();
		this.chatId = b.getString("chat_id");
		this.discussId = b.getString("discuss_id");
		this.activityId = b.getString("activity_id");
		this.chatTitle = b.getString("title");
		this.type = b.getString("type");
		initTitleBar();
		tv_morecomment_title = (TextView) findViewById(R.id.tv_morecomment_title);
		if (type.equals("1")) {
			tv_morecomment_title.setText("帖子:" + chatTitle);
		} else if (type.equals("2")) {
			tv_morecomment_title.setText("讨论详情:" + chatTitle);
		} else if (type.equals("3")) {
			tv_morecomment_title.setText("活动标题:" + chatTitle);
		}
		listView1 = (XListView) findViewById(R.id.list_more_comment);
		list = new ArrayList<HashMap<String, Object>>();
		tempList = new ArrayList<HashMap<String, Object>>();
		// The load starts before adapter1 is set. Its result is queued to the main looper and
		// handled only after onCreate returns, so adapter1 is already set by then.
		initData();
		// Turns on the list's pull-up load-more, which calls onLoadMore.
		listView1.setPullLoadEnable(true);
		adapter1 = new CommentListAdapter(this, list);
		listView1.setAdapter(adapter1);
		listView1.setXListViewListener(this);
		mHandler = new Handler();
		listView1.setFocusable(false);
	}

	private void initTitleBar() {
		((TextView) this.findViewById(R.id.title_tv)).setText("全部评论");
		ImageView titleBtnBack = (ImageView) this.findViewById(R.id.back_img);
		titleBtnBack.setVisibility(View.VISIBLE);
		titleBtnBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_img) {
			this.finish();
		}
	}
}
