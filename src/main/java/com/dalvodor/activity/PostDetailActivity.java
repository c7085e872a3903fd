/*
 * Shows one forum post passed in through Intent extras and lets the user like, follow, bookmark,
 * comment on and share it. onCreate copies the extras into a Post, binds the views, and starts
 * background threads that fetch the first comments, the like/follow/bookmark status, the recent
 * likers and a visit count. Every worker thread sends its raw response to the single main-thread
 * handler, keyed by message code, and only the handler touches views. The three status flags are
 * set from the initial status check, then flipped by the toggle threads after each request.
 */
package com.dalvodor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalvodor.bean.CommentBean;
import com.dalvodor.bean.GoodsInfo;
import com.dalvodor.data.HttpConnect;
import com.dalvodor.data.StaticData;
import com.dalvodor.utils.DimenUtils;
import com.dalvodor.utils.UnicodeUtil;
import com.dalvodor.view.RoundImageView;

import java.lang.reflect.Type;
import java.util.List;

public class PostDetailActivity extends Activity implements OnClickListener {
	private static final String SERVER_URL = "http://www.forum.example/servlet/";
	/**
	 * Nine thumbnail slots of a 3x3 photo grid, filled in order by loadPhoto. Slots 0–2, 3–5 and
	 * 6–8 sit in the rows llImg0, llImg1 and llImg2.
	 */
	private static final int[] imgId = { R.id.iv_add_pic_0,
			R.id.iv_add_pic_1, R.id.iv_add_pic_2, R.id.iv_add_pic_3,
			R.id.iv_add_pic_4, R.id.iv_add_pic_5, R.id.iv_add_pic_6,
			R.id.iv_add_pic_7, R.id.iv_add_pic_8 };
	private Context ctx;
	private CommentList comm;
	private GoodList goodList;
	private LayoutInflater inflater;
	private LayoutInflater inflater1;
	/**
	 * Endpoints ending in "chat_id=" or "?" expect the post id or more query parameters appended
	 * directly. SERVER_URL also prefixes every relative image path loaded with Glide.
	 */
	private static final String SEND_COMMENT = SERVER_URL
			+ "chatDelimitAction_comment.action?";
	private RoundImageView ivUserLogo;
	private ImageView iv_forum_vip, img_like, img_care, img_collect;
	private LinearLayout send_comment;

	private TextView tvUsername, tvTitle, tvContent, tvTime, tvCommentCount,
			tvCommentLoading, tv_like, tv_care, tv_collect, tvGoodCount;
	private LinearLayout btnAttention, llComment, llGood, llGoodMore,
			llCommentView, llGoodView, llCommentMore;
	private LinearLayout llCb1, llCb2, llCb3, llCb4;
	private LinearLayout llImgs, llImg0, llImg1, llImg2;
	private ImageView[] llImg;
	private Post post;
	private LinearLayout shareLayout, commentEdit;
	private EditText commentEditText;
	/**
	 * Current like, follow and bookmark state, used by the toggle methods to choose between the
	 * add and cancel endpoints. The initial status message (code 15) overwrites them.
	 */
	private boolean isLike = false, isConcern = false, isCollect = false;
	/**
	 * True while the comment input bar replaces the share bar; onKeyDown reads it to decide
	 * whether back closes the bar or the screen.
	 */
	private boolean isShowCommentBar = false;
	private static final String LIKE_COMMENT = SERVER_URL
			+ "chatDelimitAction_great.action?chat_id=";
	private static final String CANCEL_CARE = SERVER_URL
			+ "cancelChatcareAction.action?chat_id=";
	private static final String CHECK_COLLECT = SERVER_URL
			+ "checkChatsaveAction.action?chat_id=";
	private static final String CHECK_CARE = SERVER_URL
			+ "checkChatcareAction.action?chat_id=";
	private static final String URL_COMMENT = SERVER_URL
			+ "chatDelimitAction_findComment.action";
	private static final String CHECK_LIKE = SERVER_URL
			+ "checkChatgreatAction.action?chat_id=";
	private static final String ADD_CARE = SERVER_URL
			+ "addChatcareAction.action?chat_id=";
	private static final String LIKE_CANCEL = SERVER_URL
			+ "cancelChatgreatAction.action?chat_id=";
	/**
	 * Capped at seven likers. The handler relies on this cap: a list of exactly seven gets an
	 * extra "more" tile.
	 */
	private static final String SELECT_GOOD = SERVER_URL
			+ "chatDelimitAction_findGreat.action?firstResult=0&maxResult=7&";
	private static final String COLLECT_COMMENT = SERVER_URL
			+ "chatDelimitAction_save.action?chat_id=";
	private static final String COLLECT_CANCEL = SERVER_URL
			+ "cancelChatsaveAction.action?chat_id=";
	private static final String VISIT = SERVER_URL
			+ "chatDelimitAction_visit.action?chat_id=";

	private static String sharedTitle = " ";
	private static String sharedContent = " ";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData must run first because every later step reads post. loadComment may start
		// before initView because its reply is handled on this main thread, which cannot process
		// the message until onCreate returns. By then llComment and inflater are set. loadPhoto
		// and the Glide call run after initView because they use views assigned there.
		setContentView(R.layout.activity_post_detail);
		initData();
		initTitleBar();
		loadComment();
		initView();
		addVisitNum();
		loadPhoto();
		addGood();
		Glide.with(this).load(SERVER_URL + post.img).centerCrop()
				.placeholder(R.drawable.ic_launcher).crossFade()
				.into(ivUserLogo);
	}

	/**
	 * Fetches up to seven users who liked the post, parses the JSON into GoodsInfo, and posts the
	 * list as message 10001. The handler rebuilds the avatar row from it. This is also called
	 * again after a like or unlike succeeds, so the row is refreshed.
	 */
	private void addGood() {
		new Thread() {
			public void run() {
				try {
					String htmlInfo = HttpConnect.doGet(SELECT_GOOD
							+ "chat_id=" + post.id);
					Gson gson = new Gson();
					Type listType = new TypeToken<List<GoodsInfo>>() {
					}.getType();
					List<GoodsInfo> goods = gson.fromJson(htmlInfo, listType);
					Message msg = new Message();
					msg.what = 10001;
					msg.obj = goods;
					// Any network or parse exception is swallowed, so no message is sent and the
					// row keeps its previous contents.
					handler.sendMessage(msg);

					Log.e("nimabi", "goods:" + htmlInfo);

				} catch (Exception e) {

				}
			};
		}.start();

	}

	/**
	 * Fire-and-forget request that records a visit; the response and any failure are ignored.
	 */
	private void addVisitNum() {
		new Thread() {
			public void run() {
				try {
					HttpConnect.doGet(VISIT + post.id);

				} catch (Exception e) {

				}
			}
		}.start();

	}

	private void initView() {
		ivUserLogo = (RoundImageView) findViewById(R.id.iv_poster_logo);
		img_collect = (ImageView) findViewById(R.id.img_collect);
		iv_forum_vip = (ImageView) findViewById(R.id.iv_foruminfo_vip);
		img_like = (ImageView) findViewById(R.id.img_like);
		img_care = (ImageView) findViewById(R.id.img_care);
		tvUsername = (TextView) findViewById(R.id.tv_username);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvContent = (TextView) findViewById(R.id.tv_content);
		tvTime = (TextView) findViewById(R.id.tv_content_dateline);
		tvCommentCount = (TextView) findViewById(R.id.tv_comment_count);
		tvGoodCount = (TextView) findViewById(R.id.tv_good_count);
		tvCommentLoading = (TextView) findViewById(R.id.tv_comment_loading);
		tv_like = (TextView) findViewById(R.id.tv_like);
		tv_collect = (TextView) findViewById(R.id.tv_collect);
		tv_care = (TextView) findViewById(R.id.tv_care);
		btnAttention = (LinearLayout) findViewById(R.id.ll_attention);
		llComment = (LinearLayout) findViewById(R.id.ll_comment);
		llCommentMore = (LinearLayout) findViewById(R.id.ll_comment_more);
		llCb1 = (LinearLayout) findViewById(R.id.cb_ly1);
		llCb2 = (LinearLayout) findViewById(R.id.cb_ly2);
		llCb3 = (LinearLayout) findViewById(R.id.cb_ly3);
		llCb4 = (LinearLayout) findViewById(R.id.cb_ly4);
		send_comment = (LinearLayout) findViewById(R.id.send_comment);
		shareLayout = (LinearLayout) findViewById(R.id.ly_content001);
		commentEdit = (LinearLayout) findViewById(R.id.ly_content002);
		commentEditText = (EditText) findViewById(R.id.ed_content_comment);
		ivUserLogo.setOnClickListener(this);
		btnAttention.setOnClickListener(this);
		llCommentMore.setOnClickListener(this);
		llCb1.setOnClickListener(this);
		llCb2.setOnClickListener(this);
		llCb3.setOnClickListener(this);
		llCb4.setOnClickListener(this);
		send_comment.setOnClickListener(this);
		commentEditText.setOnFocusChangeListener(new OnFocusChangeListenerImp());
		// A vip value of "0" shows the badge; any other non-null value hides it.
		if (post.vip.equals("0")) {
			iv_forum_vip.setVisibility(View.VISIBLE);
		} else {
			iv_forum_vip.setVisibility(View.GONE);
		}
		// Checks the three statuses one after another and joins them as "great|care|collect" for
		// message 15. If any request throws, all three become "-1". The handler treats that as not
		// set, so the buttons show their default state.
		new Thread() {
			public void run() {
				String great, care, collect;
				try {
					great = HttpConnect.doGet(CHECK_LIKE + post.id);
					care = HttpConnect.doGet(CHECK_CARE + post.id);
					collect = HttpConnect.doGet(CHECK_COLLECT + post.id);
				} catch (Exception e) {
					great = "-1";
					care = "-1";
					collect = "-1";
				}
				Message msg = handler.obtainMessage();
				msg.what = 15;
				msg.obj = great + "|" + care + "|" + collect;
				handler.sendMessage(msg);
			}
		}.start();
		tvUsername.setText(post.name);
		tvTitle.setText(post.title);
		tvContent.setText(post.content);
		tvTime.setText(post.place + "   " + post.time);
		tvCommentCount.setText("(" + post.comment_num + ")");

		tvGoodCount.setText("(" + post.good_num + ")");
		tvTitle.setText(post.title);
		tvTitle.setText(post.title);
		tvTitle.setText(post.title);

		llImgs = (LinearLayout) findViewById(R.id.ll_imgs);
		llImg0 = (LinearLayout) findViewById(R.id.ll_add_0);
		llImg1 = (LinearLayout) findViewById(R.id.ll_add_1);
		llImg2 = (LinearLayout) findViewById(R.id.ll_add_2);
		llImg = new ImageView[imgId.length];
		for (int i = 0; i < imgId.length; i++) {
			llImg[i] = (ImageView) findViewById(imgId[i]);
		}

		// post.cout comes from the comment_num extra. Zero means the comments request will have
		// nothing to show, so the loading label says so immediately.
		if (post.cout == 0) {
			tvCommentLoading.setText("没有评论");
		} else {
			tvCommentLoading.setText("评论加载中");
		}
		// ctx is the application context set in initData; inflater is later used by the handler to
		// build comment rows and liker avatars.
		inflater = LayoutInflater.from(ctx);

	}

	private void initData() {
		post = new Post();
		Bundle bundle = getIntent().getExtras();
		post.id = bundle.getString("id");
		post.name = bundle.getString("name");
		post.img = bundle.getString("img");
		post.time = bundle.getString("time");
		post.place = bundle.getString("place");
		post.type = bundle.getString("type");
		post.title = bundle.getString("title");
		post.content = bundle.getString("content");
		post.times = bundle.getString("times");
		post.good_num = bundle.getString("good_num");
		post.comment_num = bundle.getString("comment_num");
		post.photo_num = bundle.getString("photo_num");
		post.photo = bundle.getString("photo");
		post.len = bundle.getString("len");
		post.vip = bundle.getString("vip");
		// A missing or non-numeric comment_num leaves post.cout at its prior value; the exception
		// is ignored.
		try {
			post.cout = Integer.parseInt(post.comment_num);
		} catch (Exception e) {

		}
		// The application context is used for inflation, dimension conversion and starting
		// PostCommentMoreActivity.
		ctx = getApplicationContext();
	}

	private void initTitleBar() {
		((TextView) findViewById(R.id.title_tv)).setText("帖子详情");
		ImageView titleBtnBack = (ImageView) findViewById(R.id.back_img);
		titleBtnBack.setVisibility(View.VISIBLE);
		titleBtnBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.back_img) {
			finish();
		} else if (view == ivUserLogo) {
			Bundle bundle = new Bundle();

			Intent intent = new Intent(this, PersonalCenterActivity.class);
			bundle.putString("isMine", "1");
			// The poster's name is sent through UnicodeUtil.stringToUnicode. Comment and liker
			// avatars pass their account value unchanged.
			bundle.putString("account",
					UnicodeUtil.stringToUnicode(post.name));
			intent.putExtras(bundle);
			this.startActivity(intent);
		} else if (view == btnAttention) {
			doConcern();
		} else if (view == llCommentMore) {
			// Only the first five comments are loaded here, so the full list opens only when there
			// are more than five.
			if (post.cout > 5) {
				Intent intent = new Intent(ctx, PostCommentMoreActivity.class);
				intent.putExtra("chat_id", post.id);
				intent.putExtra("title", post.title);
				intent.putExtra("type", "1");
				startActivity(intent);
			}
		} else if (view == llCb1) {
			doFavour();
		} else if (view == llCb2) {
			doComment();
		} else if (view == llCb3) {
			doCollect();
		} else if (view == llCb4) {
			showShare();
		} else if (view == send_comment) {
			// Hides the input bar before sending. sendComment's thread reads the text field
			// itself, and the text is cleared only after a successful reply.
			deleteComment();
			sendComment();

		}

	}

	/**
	 * Toggles follow state on a worker thread. It sends message 14 after following or 24 after
	 * unfollowing, and flips isConcern only when the request did not throw.
	 */
	private void doConcern() {
		new Thread() {
			public void run() {
				if (isConcern == false) {
					try {
						String htmlInfo = HttpConnect.doGet(ADD_CARE
								+ post.id);
						Message msg = handler.obtainMessage();
						msg.what = 14;
						msg.obj = htmlInfo;
						handler.sendMessage(msg);
						isConcern = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					try {
						String htmlInfo = HttpConnect.doGet(CANCEL_CARE
								+ post.id);
						Message msg = handler.obtainMessage();
						msg.what = 24;
						msg.obj = htmlInfo;
						handler.sendMessage(msg);
						isConcern = false;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}.start();

	}

	private void sendComment() {
		new Thread() {
			public void run() {
				// The comment text is converted with UnicodeUtil.stringToUnicode before being
				// appended to the query, matching the unicodeToString decoding applied to comments
				// read back in the handler.
				String htmlInfo = HttpConnect.doGet(SEND_COMMENT + "chat_id="
						+ post.id + "&content="
						+ UnicodeUtil.stringToUnicode(commentEditText.getText().toString()));
				Message msg = handler.obtainMessage();
				msg.what = 13;
				msg.obj = htmlInfo;
				handler.sendMessage(msg);
			}
		}.start();

	}

	private void deleteComment() {
		shareLayout.setVisibility(View.VISIBLE);
		commentEdit.setVisibility(View.GONE);

	}

	/**
	 * Lays out the post's photos. photo_num gives how many slots to show; the photo string, split
	 * on "|", gives their paths.
	 */
	private void loadPhoto() {
		try {
			int num = Integer.parseInt(post.photo_num);
			String[] photo = post.photo.split("\\|");
			// urls keeps every split element except the last and is handed to ImagePagerActivity.
			// Example: "a|b|c" splits into three parts, and urls becomes {"a","b"}.
			urls = new String[photo.length - 1];
			for (int i = 0; i < photo.length - 1; i++) {
				urls[i] = photo[i];
			}
			// Rows appear by count: num 5 shows rows 0 and 1 and slots 0–4, and num 7 also shows
			// row 2. A num above nine, or fewer split paths than num, throws out of the loop and
			// is caught below.
			if (num > 0) {
				llImgs.setVisibility(View.VISIBLE);
				if (num > 3) {
					llImg1.setVisibility(View.VISIBLE);
				}
				if (num > 6) {
					llImg2.setVisibility(View.VISIBLE);
				}
				for (int i = 0; i < num; i++) {
					llImg[i].setVisibility(View.VISIBLE);
					int intervalW = DimenUtils.dip2px(this, 40);
					// Three thumbnails share the screen width minus 40dp. Example: 1080px wide at
					// density 3 gives (1080 - 120) / 3 = 320px squares, each with a 5dp margin.
					int widht = (StaticData.getScreenW() - intervalW) / 3;
					int inverval = DimenUtils.dip2px(this, 5);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							widht, widht);
					lp.setMargins(inverval, inverval, inverval, inverval);
					// Copied into a final local so each click listener opens the pager at its own
					// photo.
					final int index = i;
					photo[i].replace("_sm", "");
					llImg[i].setOnClickListener(new OnClickListener() {
						public void onClick(View arg0) {
							Intent intent = new Intent(PostDetailActivity.this,
									ImagePagerActivity.class);
							intent.putExtra("image_urls", urls);
							intent.putExtra("image_index", index);
							startActivity(intent);
						}
					});
					llImg[i].setLayoutParams(lp);
					Glide.with(this).load(SERVER_URL + photo[i])
							.centerCrop().placeholder(R.drawable.icon_img_loading)
							.crossFade().into(llImg[i]);

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Requests the first five comments and posts the raw JSON as message 10, which replaces the
	 * comment rows.
	 */
	private void loadComment() {
		new Thread() {
			public void run() {
				String htmlInfo = HttpConnect.doGet(URL_COMMENT + "?chat_id="
						+ post.id + "&firstResult=0&maxResult=5");
				Message msg = handler.obtainMessage();
				msg.what = 10;
				msg.obj = htmlInfo;
				handler.sendMessage(msg);
			}
		}.start();

	}

	/**
	 * Swaps the share bar for the comment input bar and records that it is open for the back key.
	 */
	private void doComment() {
		isShowCommentBar = true;
		shareLayout.setVisibility(View.GONE);
		commentEdit.setVisibility(View.VISIBLE);
		commentEdit.setFocusable(true);
	}

	/**
	 * Same toggle pattern as doConcern, for bookmarks: message 12 on add, 22 on cancel. Here an
	 * exception from doGet is not caught, so the thread ends without a message and isCollect stays
	 * unchanged.
	 */
	private void doCollect() {
		new Thread() {
			public void run() {
				if (isCollect == false) {
					String htmlInfo = HttpConnect.doGet(COLLECT_COMMENT
							+ post.id);
					Message msg = handler.obtainMessage();
					msg.what = 12;
					msg.obj = htmlInfo;
					handler.sendMessage(msg);
					isCollect = true;
				} else {
					String htmlInfo = HttpConnect.doGet(COLLECT_CANCEL
							+ post.id);
					Message msg = handler.obtainMessage();
					msg.what = 22;
					msg.obj = htmlInfo;
					handler.sendMessage(msg);
					isCollect = false;
				}
			}
		}.start();

	}

	/**
	 * Like toggle: message 11 on like, 21 on unlike. isLike flips after the request returns.
	 */
	private void doFavour() {
		new Thread() {
			public void run() {
				if (isLike == false) {
					String htmlInfo = HttpConnect.doGet(LIKE_COMMENT
							+ post.id);
					Message msg = handler.obtainMessage();
					msg.what = 11;
					msg.obj = htmlInfo;
					handler.sendMessage(msg);
					isLike = true;
				} else {
					String htmlInfo = HttpConnect.doGet(LIKE_CANCEL + post.id);
					Message msg = handler.obtainMessage();
					msg.what = 21;
					msg.obj = htmlInfo;
					handler.sendMessage(msg);
					isLike = false;
				}
			}
		}.start();

	}

	/**
	 * Created during activity construction on the main thread, so every message is handled on the
	 * UI thread. Worker threads must never touch views directly; they send a code and a payload
	 * here instead. Returning false reports the message as not fully handled.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 10) {
				String htmlInfo = (String) msg.obj;
				try {
					// Old rows are cleared first so a reload after posting a comment does not
					// duplicate entries.
					llComment.removeAllViews();
					Gson gson = new Gson();
					Type listType = new TypeToken<List<CommentBean>>() {
					}.getType();
					List<CommentBean> products = gson.fromJson(htmlInfo,
							listType);
					for (CommentBean c : products) {
						llCommentView = (LinearLayout) inflater.inflate(
								R.layout.comment_item, null);
						comm = new CommentList();
						comm.ivUserLogo = (ImageView) llCommentView
								.findViewById(R.id.img_comment);
						comm.name = (TextView) llCommentView
								.findViewById(R.id.tv_comment_username);
						comm.time = (TextView) llCommentView
								.findViewById(R.id.tv_comment_time);
						comm.content = (TextView) llCommentView
								.findViewById(R.id.tv_comment_content);
						// Account and content come back escaped and are decoded before display.
						comm.name
								.setText(UnicodeUtil.unicodeToString(c.getAccount()));
						comm.content.setText(UnicodeUtil.unicodeToString(c.getContent()));
						Glide.with(PostDetailActivity.this)
								.load(SERVER_URL
										+ c.getImage_url()).centerCrop()
								.placeholder(R.drawable.ic_launcher)
								.crossFade().into(comm.ivUserLogo);
						// The raw account value, not the decoded one, is what the profile screen
						// receives.
						final String account = c.getAccount();
						comm.ivUserLogo.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Bundle bundle = new Bundle();
								Intent intent = new Intent(
										PostDetailActivity.this,
										PersonalCenterActivity.class);
								bundle.putString("isMine", "1");
								bundle.putString("account", account);
								intent.putExtras(bundle);
								startActivity(intent);
							}
						});
						llComment.addView(llCommentView);
					}
					// The label is based on post.cout, the known total, not on how many rows were
					// returned.
					if (post.cout > 5) {
						tvCommentLoading.setText("查看更多");
					} else {
						tvCommentLoading.setText("没有更多评论了");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			if (msg.what == 11) {
				String htmlInfo = (String) msg.obj;
				// A "0" reply means the like change went through, so the liker row is refetched.
				// The button label changes whatever the reply.
				if (htmlInfo.equals("0")) {
					addGood();
				}
				tv_like.setText("取消点赞");
				img_like.setImageResource(R.drawable.like_blue);
			}
			if (msg.what == 21) {
				String htmlInfo = (String) msg.obj;
				if (htmlInfo.equals("0")) {
					addGood();
				}
				tv_like.setText("点赞");
				img_like.setImageResource(R.drawable.like);
			}
			if (msg.what == 12) {
				String htmlInfo = (String) msg.obj;
				htmlInfo.equals("0");
				tv_collect.setText("取消收藏");
				img_collect.setImageResource(R.drawable.save_msg_blue);
			}
			if (msg.what == 22) {
				String htmlInfo = (String) msg.obj;
				htmlInfo.equals("0");
				tv_collect.setText("收藏");
				img_collect.setImageResource(R.drawable.save_msg);
			}
			if (msg.what == 13) {
				String htmlInfo = (String) msg.obj;
				// On success the count goes up by one and the labels are recomputed. Example:
				// comment_num "5" becomes "6", cout 6 > 5, so the label offers more comments.
				if (htmlInfo.equals("0")) {
					post.comment_num = (Integer.parseInt(post.comment_num) + 1)
							+ "";
					try {
						post.cout = Integer.parseInt(post.comment_num);
					} catch (Exception e) {

					}
					tvCommentCount.setText("(" + post.cout + ")");
					if (post.cout > 5) {
						tvCommentLoading.setText("查看更多");
					} else {
						tvCommentLoading.setText("没有更多评论了");
					}
					commentEditText.setText("");
					loadComment();
				} else {
					Toast.makeText(PostDetailActivity.this, "评论失败",
							Toast.LENGTH_SHORT).show();
				}
				// The comment list is refetched after every send, whether it succeeded or failed.
				loadComment();
			}
			if (msg.what == 14) {
				String htmlInfo = (String) msg.obj;
				htmlInfo.equals("0");
				tv_care.setText("取消关注");
				img_care.setVisibility(View.GONE);
			}
			if (msg.what == 24) {
				String htmlInfo = (String) msg.obj;
				htmlInfo.equals("0");
				tv_care.setText("关注");
				img_care.setVisibility(View.VISIBLE);
			}
			if (msg.what == 15) {
				// like|care|collect status, "0" means already set
				String htmlStr = (String) msg.obj;
				String[] strArr = htmlStr.split("\\|");
				if (strArr[0].equals("0")) {
					tv_like.setText("取消点赞");
					img_like.setImageResource(R.drawable.like_blue);
					isLike = true;
				} else {
					tv_like.setText("点赞");
					img_like.setImageResource(R.drawable.like);
					isLike = false;
				}
				if (strArr[1].equals("0")) {
					tv_care.setText("取消关注");
					img_care.setVisibility(View.GONE);
					isConcern = true;
				} else {
					tv_care.setText("关注");
					img_care.setVisibility(View.VISIBLE);
					isConcern = false;
				}
				if (strArr[2].equals("0")) {
					tv_collect.setText("取消收藏");
					img_collect.setImageResource(R.drawable.save_msg_blue);
					isCollect = true;
				} else {
					tv_collect.setText("收藏");
					img_collect.setImageResource(R.drawable.save_msg);
					isCollect = false;
				}
			}
			if (msg.what == 10001) {
				// Rebuilds the liker avatars from scratch; the count label shows how many were
				// returned, at most seven.
				List<GoodsInfo> goods = (List<GoodsInfo>) msg.obj;

				DisplayMetrics metric = new DisplayMetrics();
				PostDetailActivity.this.getWindowManager().getDefaultDisplay()
						.getMetrics(metric);

				inflater1 = LayoutInflater.from(PostDetailActivity.this);
				llGood = (LinearLayout) findViewById(R.id.ly_postdetail_good);

				llGood.removeAllViews();
				int size = goods.size();
				// line is only logged; layout does not use it.
				int line = size / 8 + 1;

				Log.e("nimabi", "size:" + size + " line:" + line);
				tvGoodCount.setText("(" + size + ")");
				goodList = new GoodList();
				for (int i = 0; i < size; i++) {
					final int index = i;
					llGoodView = (LinearLayout) inflater.inflate(
							R.layout.image_item, null);
					goodList.ivUserLogo = (RoundImageView) llGoodView
							.findViewById(R.id.iv_img_001);
					try {
						Glide.with(PostDetailActivity.this)
								.load(SERVER_URL
										+ goods.get(i).getImage_url())
								.centerCrop()
								.placeholder(R.drawable.icon_loading_default)
								.crossFade().into(goodList.ivUserLogo);
					} catch (Exception e) {
					}
					LayoutParams layoutParams = new LayoutParams(200, 200);
					// Eight square tiles share the screen width minus 20dp, with 80px reserved for
					// 5px left and right margins on each tile. Example: 1080px at density 3 gives
					// (1080 - 60 - 80) / 8 = 117px.
					layoutParams.height = (metric.widthPixels
							- DimenUtils.dip2px(ctx, 20) - 80) / 8;
					layoutParams.width = (metric.widthPixels
							- DimenUtils.dip2px(ctx, 20) - 80) / 8;
					layoutParams.leftMargin = 5;
					layoutParams.rightMargin = 5;
					layoutParams.topMargin = 20;
					layoutParams.bottomMargin = 20;

					goodList.ivUserLogo
							.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Bundle bundle = new Bundle();
							Intent intent = new Intent(PostDetailActivity.this,
									PersonalCenterActivity.class);
							bundle.putString("isMine", "1");
							// index, not the shared goodList field, picks the account, because
							// goodList.ivUserLogo is overwritten on every pass.
							bundle.putString("account", goods.get(index)
									.getAccount());

							Log.e("nimabi", goods.get(index).getAccount());

							intent.putExtras(bundle);
							startActivity(intent);

						}
					});

					goodList.ivUserLogo.setLayoutParams(layoutParams);
					llGood.addView(llGoodView);

				}
				// Seven is the request cap, so a full list may mean more likers exist. A "more"
				// tile with the same size fills the eighth slot, but no click listener is set on
				// it.
				if (size == 7) {
					llGoodMore = (LinearLayout) inflater.inflate(
							R.layout.image_item, null);
					goodList.ivUserLogo = (RoundImageView) llGoodMore
							.findViewById(R.id.iv_img_001);
					goodList.ivUserLogo.setImageResource(R.drawable.more);
					LayoutParams layoutParams = new LayoutParams(200, 200);
					layoutParams.height = (metric.widthPixels
							- DimenUtils.dip2px(ctx, 20) - 80) / 8;
					layoutParams.width = (metric.widthPixels
							- DimenUtils.dip2px(ctx, 20) - 80) / 8;
					layoutParams.leftMargin = 5;
					layoutParams.rightMargin = 5;
					layoutParams.topMargin = 20;
					layoutParams.bottomMargin = 20;

					goodList.ivUserLogo.setLayoutParams(layoutParams);
					llGood.addView(llGoodMore);

				}

			}

			return false;
		}
	});
	/**
	 * Static, so it is shared by all instances of this activity; each loadPhoto call replaces it,
	 * and the photo click listeners read it when tapped.
	 */
	protected static String[] urls;

	/**
	 * Initializes ShareSDK on every tap, then opens the one-key share dialog with the post's title
	 * and content and fixed site links and image.
	 */
	private void showShare() {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();

		oks.setTitle(post.title);
		oks.setTitleUrl("http://www.forum.example/m/");
		oks.setText(post.content);
		oks.setUrl("http://www.forum.example/m/");
		oks.setComment(post.title);
		oks.setSite(post.title);
		oks.setSiteUrl("http://www.forum.example/m/");
		oks.setImageUrl("http://www.forum.example/img/share.png");
		oks.show(this);
	}

	public void finish() {
		super.finish();
	}

	/**
	 * Back first closes an open comment bar; only when no bar is open does it finish the activity.
	 * Other keys are ignored here.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isShowCommentBar) {
				isShowCommentBar = false;
				deleteComment();
			} else {
				finish();
			}

		}
		return false;
	}

	/**
	 * Collapses the comment bar back to the share bar whenever the input field loses focus.
	 */
	private class OnFocusChangeListenerImp implements OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus) {
				deleteComment();
			}
		}
	}
}
