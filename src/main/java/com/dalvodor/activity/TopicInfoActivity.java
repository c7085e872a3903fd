/*
 * Shows one topic, with a header filled from the launching intent's extras and a list of its
 * discussions that the server returns five at a time. Each page is fetched on its own thread and
 * handed to handlerLoadData on the main thread, which rebuilds the adapter's list from tempList. A
 * refresh clears tempList, resets the offset and raises refreshCount, so pages that are still in
 * flight are dropped when they arrive. Another thread checks whether the topic is cared for and
 * records a visit. The care button sends an add or cancel request based on isCare, and handler
 * updates the label and the flag.
 */
package com.dalvodor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalvodor.adapter.TopicListAdapter;
import com.dalvodor.bean.TopicInfo;
import com.dalvodor.data.HttpConnect;
import com.dalvodor.utils.UnicodeUtil;
import com.dalvodor.view.RoundImageView;
import com.dalvodor.view.XListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TopicInfoActivity extends Activity implements
		XListView.IXListViewListener {

	private XListView listView1;
	private ImageView back;
	/**
	 * list is the adapter's backing list and is only changed in place. tempList gathers every page
	 * fetched since the last refresh.
	 */
	private ArrayList<HashMap<String, Object>> list, tempList;
	private Topics topics;
	private ImageView up, img_topicinfo_release, img_topic_care;

	private RoundImageView img_topicinfo;
	private TextView title_tv2;
	private TextView tv_topicinfo_name, tv_topicinfo_visit,
			tv_topicinfo_comment, ly_topicinfo_content,tv_topic_care;
	private LinearLayout ly_topicinfo_attention, ly_topicinfo_share;
	private TextView tv_topicinfo_care;
	private LinearLayout photowall;
	private Handler mHandler;
	private RelativeLayout rl_topicinfo_title;
	private TopicListAdapter adapter1;
	/**
	 * The page size, and also the step by which loadDataIndex moves.
	 */
	private static final int LOAD_COUNTS = 5;
	/**
	 * Offset of the last page asked for: 0, then 5, 10 and so on.
	 */
	private int loadDataIndex = 0;
	/**
	 * Raised by each refresh: the rows of a load started before it are dropped.
	 */
	private int refreshCount = 0;
	/**
	 * Static, so every instance of this activity shares it. true means the topic is cared for, and
	 * doConcern then sends a cancel.
	 */
	private static boolean isCare = true;
	/**
	 * The offset is appended after firstResult=, then &topic_id=; with offset 10 the query reads
	 * maxResult=5&firstResult=10.
	 */
	private static final String LOAD_DATA_URL = "http://www.app-server.example/appServlet/findDiscussAction.action?maxResult="
			+ LOAD_COUNTS + "&firstResult=";
	private static final String CHECK_CONCERN_URL = "http://www.app-server.example/appServlet/checkTopicCareAction.action?topic_id=",
			ADD_CONCERN_URL = "http://www.app-server.example/appServlet/addTopicCareAction.action?topic_id=",
			CANCEL_CONCERN_URL = "http://www.app-server.example/appServlet/cancelTopicCareAction.action?topic_id=",
			ADD_VISIT_URL = "http://www.app-server.example/appServlet/addTopicVisitAction.action?topic_id=";
	/**
	 * Runs on the main thread. what 1 adds the page's rows (obj, arg1 the refresh count when the
	 * load started) to tempList and replaces the shown list with everything gathered there. what 2
	 * means an empty page or a failed request (obj the failed offset), so only the pull spinners
	 * stop.
	 */
	private Handler handlerLoadData = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// A page started before the latest refresh is skipped; for example, a load begun
				// at refreshCount 0 that arrives after onRefresh raised it to 1.
				if (msg.arg1 != refreshCount)
					break;
				// tempList holds every page fetched since the last refresh, so the shown list is
				// rebuilt from it rather than appended to. Only this thread touches tempList.
				tempList.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
				// Emptied in place rather than replaced, since the adapter holds this same list
				// object.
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
	 * The launching intent must carry extras; getExtras returns null otherwise and the first
	 * getString throws.
	 */
	private void initStaticData() {
		topics = new Topics();
		Bundle bundle = getIntent().getExtras();

		topics.topic_id = bundle.getString("topic_id");
		topics.topic_img = bundle.getString("topic_img");
		topics.topic_title = bundle.getString("topic_title");
		topics.topic_care = bundle.getString("topic_care");
		topics.topic_discuss = bundle.getString("topic_discuss");
		topics.topic_visit = bundle.getString("topic_visit");
		topics.topic_detail = bundle.getString("topic_detail");
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	// 从发帖页面发送讨论通知自动更新页面
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode is not checked. parseInt throws if topic_discuss is null or not a number.
		if (resultCode == RESULT_CANCELED) {

			// The count is taken from the value passed at launch, so a stored "7" shows as 8 after
			// each return.
			tv_topicinfo_comment.setText((Integer.parseInt(topics.topic_discuss) + 1)
					+ "");

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * what 1 and 2 come from the status check in onCreate, and 3 and 4 from doConcern. 1 and 3
	 * mark the topic as cared for (icon hidden), 2 and 4 as not cared for (icon shown).
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				tv_topic_care.setText("取消关注");
				img_topic_care.setVisibility(View.GONE);
				isCare = true;
				break;
			case 2:
				tv_topic_care.setText("关注");
				img_topic_care.setVisibility(View.VISIBLE);
				isCare = false;
				break;
			case 3:
				tv_topic_care.setText("取消关注");
				img_topic_care.setVisibility(View.GONE);
				isCare = true;
				break;
			case 4:
				tv_topic_care.setText("关注");
				img_topic_care.setVisibility(View.VISIBLE);
				isCare = false;
				break;
			}

			return false;
		}
	});

	private void initData() {
		loadDataIndex = 0;
		loadData();
	}

	private void loadData() {
		// Both values are captured before the thread starts, so later refreshes or load-mores
		// cannot change what this request reports.
		final int refreshNo = refreshCount, index = loadDataIndex;
		new Thread() {
			@Override
			public void run() {
				try {
					String json = HttpConnect.doGet(LOAD_DATA_URL + index
							+ "&topic_id=" + topics.topic_id);
					// Only the exact text "[]" counts as empty; that message leaves arg1 at 0 and
					// obj null.
					if (json.equals("[]")) {// 没有更多数据
						Message msg = new Message();
						msg.what = 2;
						handlerLoadData.sendMessage(msg);
					} else {
						Gson gson = new Gson(); // 创建Gson对象
						// 结合TypeToken解析成泛型对象
						Type listType = new TypeToken<List<TopicInfo>>() {
						}.getType();
						// The local list hides the field of the same name; rows builds the new
						// page separately.
						List<TopicInfo> list = gson.fromJson(
								json, listType);
						ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
						for (TopicInfo topicInfo : list) {
							HashMap<String, Object> item = new HashMap<String, Object>();
							// 增加一条listview item的数据
							item.put("item_topic_id", topicInfo.getId() + "");
							item.put("item_topic_user_img",
									topicInfo.getImage_url());
							// 可给-item_topic_type 赋值
							item.put("item_topic_type", topicInfo.getTime());
							item.put(
									"item_topic_place",
									UnicodeUtil.unicodeToString(topicInfo
											.getPlace()));
							item.put("item_topic_user_name",
									topicInfo.getAccount());
							item.put("item_topic_time", topicInfo.getTime());
							item.put(
									"item_topic_title",
									UnicodeUtil.unicodeToString(topicInfo
											.getTitle()));
							item.put(
									"item_topic_content",
									UnicodeUtil.unicodeToString(topicInfo
											.getContent()));
							item.put("item_topic_times", topicInfo.getVisit()
									+ "");
							item.put("item_topic_good_num", topicInfo.getCare()
									+ "");
							item.put("item_topic_comment_num",
									topicInfo.getComment() + "");
							item.put("item_topic_vip", topicInfo.getVip() + "");

							// 给photo_num赋值
							item.put("photo_num", "" + topicInfo.getImages().length);
							String[] temp = topicInfo.getImages();
							String str = "";
							// Each URL is followed by "|" and then by the count: ["a","b"] becomes
							// "a|b|2", and no images gives "0".
							for (int i = 0; i < temp.length; i++) {
								str += temp[i] + "|";
							}
							str += temp.length;
							item.put("photo", str + "");

							// The count with a leading "0": 2 gives "02" and 12 gives "012".
							item.put("len", "0" + temp.length);
							rows.add(item);
						}
						Message msg = new Message();
						msg.what = 1;
						msg.obj = rows;
						msg.arg1 = refreshNo;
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
	 * Both spinners are stopped whichever one started the load.
	 */
	private void onLoadFinish() {
		listView1.stopRefresh();
		listView1.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		// Cleared before the count rises, so the rebuild after the next page holds only fresh
		// rows.
		tempList.removeAll(tempList);
		refreshCount++;
		initData();
	}

	@Override
	public void onLoadMore() {
		// The offset moves before the request, so 0 becomes 5 and the next page is rows 5 to 9.
		loadDataIndex += LOAD_COUNTS;
		loadData();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_info);
		getIntent().getExtras();
		rl_topicinfo_title = (RelativeLayout) findViewById(R.id.rl_topicinfo_title);
		listView1 = (XListView) findViewById(R.id.list_topicinfo);
		up = (ImageView) findViewById(R.id.iv_topicinfo_up);
		img_topicinfo_release = (ImageView) findViewById(R.id.img_topicinfo_release);
		title_tv2 = (TextView) findViewById(R.id.title_tv2);
		// Inflated with no parent; its child views are found on the header, not the activity.
		RelativeLayout topicInfotHeader = (RelativeLayout) getLayoutInflater()
				.inflate(R.layout.topic_info_header, null);
		tv_topicinfo_name = (TextView) topicInfotHeader
				.findViewById(R.id.tv_topicinfo_name);
		tv_topicinfo_visit = (TextView) topicInfotHeader
				.findViewById(R.id.tv_topicinfo_visit);
		tv_topicinfo_comment = (TextView) topicInfotHeader
				.findViewById(R.id.tv_topicinfo_comment);
		tv_topicinfo_care = (TextView) topicInfotHeader
				.findViewById(R.id.tv_topicinfo_care);
		ly_topicinfo_content = (TextView) topicInfotHeader
				.findViewById(R.id.ly_topicinfo_content);
		tv_topic_care = (TextView) topicInfotHeader
				.findViewById(R.id.tv_topic_care);
		ly_topicinfo_attention = (LinearLayout) topicInfotHeader
				.findViewById(R.id.ly_topicinfo_attention);
		ly_topicinfo_share = (LinearLayout) topicInfotHeader
				.findViewById(R.id.ly_topicinfo_share);
		img_topic_care = (ImageView) topicInfotHeader
				.findViewById(R.id.img_topic_care);
		list = new ArrayList<HashMap<String, Object>>();
		tempList = new ArrayList<HashMap<String, Object>>();
		// Must run before initData, because the page URL needs topic_id. list and tempList must
		// exist before a page's rows arrive.
		initStaticData();
		initData();
		
		
		// 每次执行都访问一次
		new Thread() {
			@Override
			public void run() {
				try {
					// 检测是否已关注
					String result1 = HttpConnect.doGet(CHECK_CONCERN_URL
							+ topics.topic_id);
					// 访问次数改变
					HttpConnect.doGet(ADD_VISIT_URL
							+ topics.topic_id);

					Message msg = handler.obtainMessage();
					// "0" means cared for, which shows the cancel-care label; any other response
					// means not cared for.
					if (result1.equals("0")) {
						msg.what = 1;
					} else
						msg.what = 2;

					handler.sendMessage(msg);
				} catch (Exception e) {

				}
			}
		}.start();
		// 服务器的下拉刷新加载数据
		listView1.setPullLoadEnable(true);
		// The adapter wraps list itself, which handlerLoadData fills in place.
		adapter1 = new TopicListAdapter(this, list);
		// 点击列表到达顶部
		up.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listView1.smoothScrollToPosition(1);

			}
		});
		// 跳转到发帖页面进行评论

		img_topicinfo_release.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				Intent intent = new Intent(TopicInfoActivity.this,
						ReleaseContentActivity.class);
				bundle.putString("message_type", "2");
				String topic_name = tv_topicinfo_name.getText()
						.toString();
				// Drops the "#" marks around the header title, so "#Topic#" becomes "Topic"; any
				// "#" inside the title goes too.
				topic_name = topic_name.replace("#", "");

				bundle.putString("topic_name", topic_name);
				bundle.putString("topic_id", topics.topic_id);
				intent.putExtras(bundle);
				// Request code 0; onActivityResult raises the shown discussion count when this
				// returns RESULT_CANCELED.
				startActivityForResult(intent, 0);
			}
		});

		listView1.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Past the first two positions the title bar shows the topic title on the theme
				// colour; otherwise it is hidden on a faint translucent background.
				if (firstVisibleItem > 1) {
					title_tv2.setVisibility(View.VISIBLE);
					rl_topicinfo_title.setBackgroundColor(getResources()
							.getColor(R.color.app_theme));
				} else {
					title_tv2.setVisibility(View.GONE);
					rl_topicinfo_title.setBackgroundColor(Color
							.parseColor("#11000000"));

				}
				// The up button shows only when there are more than three items and the list is
				// scrolled past the third.
				if (totalItemCount > 3 && firstVisibleItem > 2) {
					up.setVisibility(View.VISIBLE);
				} else {
					up.setVisibility(View.GONE);
				}

			}
		});
		// The header is added before setAdapter, which older ListView versions require.
		listView1.addHeaderView(topicInfotHeader);
		listView1.setAdapter(adapter1);
		listView1.setXListViewListener(this);
		listView1.setFocusable(false);
		title_tv2
				.setText(UnicodeUtil.unicodeToString(topics.topic_title));
		tv_topicinfo_name.setText("#"
				+ UnicodeUtil.unicodeToString(topics.topic_title) + "#");
		tv_topicinfo_visit.setText(topics.topic_visit);
		tv_topicinfo_comment.setText(topics.topic_discuss);
		tv_topicinfo_care.setText(topics.topic_care);
		ly_topicinfo_content
				.setText(UnicodeUtil.unicodeToString(topics.topic_detail));
		mHandler = new Handler();

		// 实现点击空间相册-查看全部图片
		photowall = (LinearLayout) topicInfotHeader
				.findViewById(R.id.ly_topicinfo015);
		photowall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(TopicInfoActivity.this,
						PhotoWallActivity.class);

				Bundle bundle = new Bundle();
				// The photo wall receives the topic id under the key "id".
				bundle.putString("id", topics.topic_id);
				intent.putExtras(bundle);
				startActivity(intent);

			}
		});

		back = (ImageView) findViewById(R.id.img_topicinfo_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 关注
		ly_topicinfo_attention.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				doConcern();

			}

		});
		ly_topicinfo_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showShare();

			}
		});
		img_topicinfo = (RoundImageView) topicInfotHeader
				.findViewById(R.id.img_topicinfo);
		// topic_img is a path under the server base URL; the default icon shows until the image
		// loads.
		Glide.with(this).load("http://www.app-server.example/appServlet/" + topics.topic_img)
				.centerCrop().placeholder(R.drawable.icon_topic_default).crossFade().into(img_topicinfo);

	}

	/**
	 * msg.what carries the id of the target view. A null bitmap leaves it as it is, and a missing
	 * view throws inside the try and is only logged.
	 */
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
	 * Initialises ShareSDK and opens the one-key share panel with the topic title and fixed site
	 * links.
	 */
	private void showShare() {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// title标题
		oks.setTitle(UnicodeUtil.unicodeToString(topics.topic_title));
		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://www.app-server.example/m/");
		// text是分享文本
		oks.setText(UnicodeUtil.unicodeToString(topics.topic_title));
		oks.setUrl("http://www.app-server.example/m/");
		// comment是我对这条分享的评论
		oks.setComment(UnicodeUtil.unicodeToString(topics.topic_title));
		// site是分享此内容的网站名称
		oks.setSite(UnicodeUtil.unicodeToString(topics.topic_title));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://www.app-server.example/m/");
		oks.setImageUrl("http://www.app-server.example/img/app_for_share.png");
		// 启动分享GUI
		oks.show(this);
	}

	/**
	 * The request is picked from isCare at tap time: not cared for sends add and posts 3, cared
	 * for sends cancel and posts 4. The response text is not read.
	 */
	private void doConcern() {
		new Thread() {
			@Override
			public void run() {
				try {
					Message msg = handler.obtainMessage();
					if (!isCare) {
						HttpConnect.doGet(ADD_CONCERN_URL + topics.topic_id);
						msg.what = 3;
					} else {
						HttpConnect.doGet(CANCEL_CONCERN_URL + topics.topic_id);
						msg.what = 4;
					}
					handler.sendMessage(msg);
				} catch (Exception e) {

				}
			}
		}.start();
	}

}
