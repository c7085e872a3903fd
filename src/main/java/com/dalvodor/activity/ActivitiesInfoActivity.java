/*
 * Shows one activity's details, with likes, saves, comments, photos and sharing. onCreate reads
 * the id from the "activity_id" extra and starts two worker threads. One fetches the like and save
 * status and posts message 15 to handler. The other fetches and decodes the full info and posts
 * message 1234 to handlerLoadData, which fills the views, stores the comment total and then starts
 * loadComment and loadPhoto. Clicks start further worker threads whose replies come back to
 * handler on the main thread, keyed by msg.what. Both sides share isLike, isCollect and the static
 * fields activityId, sharedTitle, sharedContent and commentcount.
 */
package com.dalvodor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalvodor.bean.Comments;
import com.dalvodor.bean.FullActivityInfo;
import com.dalvodor.data.HttpConnect;
import com.dalvodor.data.StaticData;
import com.dalvodor.utils.DateTimeUtils;
import com.dalvodor.utils.DimenUtils;
import com.dalvodor.utils.UnicodeUtil;
import com.dalvodor.view.RoundImageView;

import java.lang.reflect.Type;
import java.util.List;

//活动界面
public class ActivitiesInfoActivity extends Activity implements View.OnClickListener{
	private ImageView img_back;
	private TextView tv_title;
	private static final String LOAD_DATA_URL = "http://www.activity-host.example/servlet/findActivityAction?id=";
	// 喜欢url
	private static final String DO_GREAT_URL = "http://www.activity-host.example/servlet/addActivityGreatAction.action?activity_id=";
	// 取消喜欢
	private static final String CANCEL_GREAT_URL = "http://www.activity-host.example/servlet/cancelActivityGreatAction.action?activity_id=";
	// 一键保存url
	private static final String DO_SAVE_URL = "http://www.activity-host.example/servlet/addActivitySaveAction.action?activity_id=";
	// 取消一键保存
	private static final String CANCEL_SAVE_URL = "http://www.activity-host.example/servlet/cancelActivitySaveAction.action?activity_id=";
	// 评论url
	private static final String ADD_COMMENT_URL = "http://www.activity-host.example/servlet/addActivityCommentAction.action?activity_id=";
	// 评论列表
	private static final String LIST_COMMENT_URL = "http://www.activity-host.example/servlet/findActivityCommentAction.action?activity_id=";
	// 检查喜欢存在
	private static final String CHECK_GREAT_URL = "http://www.activity-host.example/servlet/checkActivityGreatExistAction.action?activity_id=";
	// 检查收藏存在
	private static final String CHECK_SAVE_URL = "http://www.activity-host.example/servlet/checkActivitySaveExistAction.action?activity_id=";
	/**
	 * Filled by loadPhoto with every image path, and handed whole to ImagePagerActivity so the
	 * pager can page through all of them.
	 */
	protected static String[] urls;
	/** 喜欢 */
	private ImageView img_like;
	/** 收藏 */
	private ImageView img_collect;
	/** 喜欢 */
	private TextView tv_like;
	/** 收藏 */
	private TextView tv_collect;
	/**
	 * Chooses which request doFavour and doCollect send. Message 15 sets both flags from the
	 * server status, and the worker threads flip them after each toggle request.
	 */
	private boolean isLike = false;
	private boolean isCollect = false;
	/**
	 * These are static, so they outlive this instance and are shared with any other instance. They
	 * hold a single space until message 1234 fills them.
	 */
	private static String sharedTitle = " ";
	private static String sharedContent = " ";
	/**
	 * The server's comment total. Each accepted comment adds one to it. Above 5 means the first
	 * page of five does not show every comment.
	 */
	private static int commentcount=0;
	private LayoutInflater inflater;

	private LinearLayout commentEdit;
	private LinearLayout shareLayout;
	private LinearLayout llCommentMore;
	private EditText commentEditText;
	/**点赞*/
	private LinearLayout aa_ly1;
	/**点击评论*/
	private LinearLayout aa_ly2;
	/**收藏*/
	private LinearLayout aa_ly3;
	/**分享*/
	private LinearLayout aa_ly4;
	/**背景*/
	private LinearLayout ly_aia;

	/**图片*/
	private RoundImageView img_activityinfo;
	/**活动名*/
	private TextView tv_activityinfo_name;
	/**时间*/
	private TextView tv_activityinfo_time;
	/**活动地点*/
	private TextView tv_activityinfo_address;
	/**活动主题*/
	private TextView tv_activityinfo_title;
	/**活动内容*/
	private TextView tv_activityinfo_content;
	/**活动规则*/
	private TextView tv_activityinfo_rule;
	/**活动id*/
	private static int activityId = 0;
	private String image_url;

	private LinearLayout llCommentView;
	private LinearLayout llComment;
	private TextView tvCommentLoading;
	/**
	 * Reassigned for every comment row in message 10, so after the loop it refers only to the last
	 * row built.
	 */
	private CommentList comm;
	private LinearLayout send_comment;

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activities_info);

		new StaticData();
		// The screen width stored here is what loadPhoto later divides into three thumbnail
		// columns.
		DisplayMetrics metric = new DisplayMetrics();
		ActivitiesInfoActivity.this.getWindowManager().
				getDefaultDisplay().getMetrics(metric);
		StaticData.setScreenW(metric.widthPixels);
		StaticData.setScreenH(metric.heightPixels);

		aa_ly1=(LinearLayout)findViewById(R.id.aa_ly1);
		aa_ly2=(LinearLayout)findViewById(R.id.aa_ly2);
		aa_ly3=(LinearLayout)findViewById(R.id.aa_ly3);
		aa_ly4=(LinearLayout)findViewById(R.id.aa_ly4);

		llImgs = (LinearLayout) findViewById(R.id.ll_info_imgs);

		llImg0 = (LinearLayout) findViewById(R.id.ll_info_add_0);
		llImg1 = (LinearLayout) findViewById(R.id.ll_info_add_1);
		llImg2 = (LinearLayout) findViewById(R.id.ll_info_add_2);
		// One view for each of the nine ids in imgId, so at most nine photos have a slot.
		llImg = new ImageView[imgId.length];
		for (int i = 0; i < imgId.length; i++) {
			llImg[i] = (ImageView) findViewById(imgId[i]);
		}

		img_like= (ImageView) findViewById(R.id.img_like1);
		img_collect = (ImageView) findViewById(R.id.img_collect1);
		tv_like = (TextView) findViewById(R.id.tv_like1);
		tv_collect = (TextView) findViewById(R.id.tv_collect1);
		commentEdit = (LinearLayout) findViewById(R.id.ly_activity002);
		shareLayout = (LinearLayout) findViewById(R.id.ly_activity001);
		commentEditText=(EditText)findViewById(R.id.ed_activity_comment);
		ly_aia=(LinearLayout)findViewById(R.id.layout_aia);

		img_activityinfo=(RoundImageView)findViewById(R.id.img_activityinfo);
		tv_activityinfo_name=(TextView)findViewById(R.id.tv_activityinfo_name);
		tv_activityinfo_address=(TextView)findViewById(R.id.tv_activityinfo_address);
		tv_activityinfo_time=(TextView)findViewById(R.id.tv_activityinfo_time);
		tv_activityinfo_title=(TextView)findViewById(R.id.tv_activityinfo_title);
		tv_activityinfo_content=(TextView)findViewById(R.id.tv_activityinfo_content);
		tv_activityinfo_rule=(TextView)findViewById(R.id.tv_activityinfo_rule);
		tv_activityinfo_commentcount=(TextView)findViewById(R.id.tv_activityinfo_commentcount);

		send_comment = (LinearLayout)findViewById(R.id.send_comment1);

		tvCommentLoading = (TextView) findViewById(R.id.tv_comment_loading1);
		llComment = (LinearLayout) findViewById(R.id.ll_comment1);
		llCommentMore = (LinearLayout) findViewById(R.id.ll_comment_more1);

		llCommentMore.setOnClickListener(this);
		aa_ly1.setOnClickListener(this);
		aa_ly2.setOnClickListener(this);
		aa_ly3.setOnClickListener(this);
		aa_ly4.setOnClickListener(this);
		send_comment.setOnClickListener(this);

		// The extra must be present and hold a decimal string; otherwise parseInt throws
		// NumberFormatException and creation fails.
		int activity_id = Integer.parseInt(getIntent().getExtras().getString("activity_id"));
		activityId = activity_id;
		// The two replies are joined as "like|save" so one message carries both. If either request
		// throws, both become "-1", which message 15 treats as not liked and not saved, because
		// only "0" counts as set.
		new Thread() {
			public void run() {
				String commentRet, collectRet;
				try {
					// 获取点赞状态
					commentRet = HttpConnect.doGet(CHECK_GREAT_URL + activityId);
					// 获取收藏状态
					collectRet = HttpConnect.doGet(CHECK_SAVE_URL + activityId);
					Message msg = handler.obtainMessage();
					msg.what = 15;
					msg.obj = commentRet + "|" + collectRet;
					handler.sendMessage(msg);
				} catch (Exception e) {
					commentRet = "-1";
					collectRet = "-1";
					Message msg = handler.obtainMessage();
					msg.what = 15;
					msg.obj = commentRet + "|" + collectRet;
					handler.sendMessage(msg);
				}
			}

		}.start();

		ly_aia.setOnClickListener(this);


		img_back = (ImageView) findViewById(R.id.back_img);
		tv_title = (TextView) findViewById(R.id.title_tv);
		img_back.setVisibility(View.VISIBLE);
		tv_title.setText("活动详情");



		// The captured local activity_id is used rather than the static field. Any failure, such
		// as a network error or a null parse result, is only printed, and the detail views stay
		// empty.
		new Thread(){
			@Override
			public void run() {
				try {
					String json = HttpConnect.doGet(LOAD_DATA_URL + activity_id);
					Gson gson = new Gson();
					FullActivityInfo info = gson.fromJson(json, FullActivityInfo.class);
					// Every text field except the time is stored in an escaped form and decoded
					// here. The time is cut down to its date part before display.
					info.setName(UnicodeUtil.unicodeToString(info.getName()));
					info.setPlace(UnicodeUtil.unicodeToString(info.getPlace()));
					info.setTime(DateTimeUtils.getOnlyDate(info.getTime()));
					info.setTheme(UnicodeUtil.unicodeToString(info.getTheme()));
					info.setContent(UnicodeUtil.unicodeToString(info.getContent()));
					info.setRule(UnicodeUtil.unicodeToString(info.getRule()));

					// 交给handler显示活动信息
					Message message = new Message();
					// Views may only be touched on the main thread, so the decoded info is handed
					// to handlerLoadData rather than applied here.
					message.what = 1234;
					message.obj = info;
					handlerLoadData.sendMessage(message);
					sharedTitle = info.getTheme();
					sharedContent = info.getContent();

					image_url = info.getImage_url();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();


		// Setting a listener again replaces the earlier one, so each of these views still triggers
		// onClick once per tap.
		aa_ly2.setOnClickListener(this);
		aa_ly4.setOnClickListener(this);
		ly_aia.setOnClickListener(this);
		img_back.setOnClickListener(this);

		// Handler callbacks run on the main looper only after onCreate returns, so message 10
		// always finds inflater set.
		inflater = LayoutInflater.from(this);
	}

	// 图片基本参数
	private LinearLayout llImgs;
	private LinearLayout llImg0, llImg1, llImg2;
	private ImageView[] llImg;
	/**
	 * Three rows of three slots. Photos 1–3 use the row llImg0, 4–6 use llImg1 and 7–9 use llImg2.
	 */
	private final int[] imgId = { R.id.iv_add_pic_0, R.id.iv_add_pic_1,
			R.id.iv_add_pic_2, R.id.iv_add_pic_3, R.id.iv_add_pic_4,
			R.id.iv_add_pic_5, R.id.iv_add_pic_6, R.id.iv_add_pic_7,
			R.id.iv_add_pic_8 };

	//加载照片
	private void loadPhoto(List<String> img) {
		try {
			final int l = img.size();// 图片url数量
			urls = new String[l];
			for (int i = 0; i < l; i++) {
				urls[i] = img.get(i);
			}
			// For example, with five paths the block becomes visible, row 1 is shown for paths
			// 4–5, and row 2 keeps its layout visibility.
			if (l > 0) {
				llImgs.setVisibility(View.VISIBLE);
			}
			if (l > 3) {
				llImg1.setVisibility(View.VISIBLE);
			}
			if (l > 6) {
				llImg2.setVisibility(View.VISIBLE);
			}
			for (int i = 0; i < l; i++) {
				int margin = DimenUtils.dip2px(this, 40);// 获取两边距离，20加起来
				// With a screen width of 1080 and dip2px(this, 40) returning 120, each thumbnail
				// becomes (1080-120)/3 = 320 pixels square, with a 5dp margin on every side.
				int sidewidth = (StaticData.getScreenW() - margin) / 3;// 获取一张图像大小
				int marginPix = DimenUtils.dip2px(this, 5);
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						sidewidth, sidewidth);
				param.setMargins(marginPix, marginPix, marginPix, marginPix);
				llImg[i].setLayoutParams(param);
				// Copied into a final local so each thumbnail opens the pager at its own position
				// rather than at the loop's last value.
				final int index = i;
				String url = img.get(i);
				url = url.replace("_sm", "");
				llImg[i].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent mintent = new Intent(
								ActivitiesInfoActivity.this,
								ImagePagerActivity.class);
						mintent.putExtra("image_urls", urls);
						mintent.putExtra("image_index", index);
						startActivity(mintent);
					}
				});
				// Each path is relative and is appended to the servlet base. centerCrop fills the
				// square slot, and the placeholder shows until loading completes.
				Glide.with(ActivitiesInfoActivity.this)
						.load("http://www.activity-host.example/servlet/" + img.get(i))
						.centerCrop()
						.placeholder(R.drawable.ic_launcher)
						.crossFade()
						.into(llImg[i]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onClick(View v) {
		// Views are matched by identity, and the first matching branch handles the click.
		if(v.getId()==R.id.back_img){
			ActivitiesInfoActivity.this.finish();
		}else if (v == llCommentMore) {// 展示更多
			// The full list opens only when more than five comments exist, which matches the five
			// that loadComment fetches. The extras pass the id as a string together with type "3".
			if (commentcount > 5) {
				Intent intent = new Intent(this,PostCommentMoreActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("activity_id", activityId + "");
				bundle.putString("title", sharedTitle);
				bundle.putString("type", "3");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}else if(v==aa_ly1){
			doFavour();
		}else if(v==aa_ly2){
			doComment();
		}else if(v==aa_ly3){
			doCollect();
		}else if(v==aa_ly4){
			showShare();
		}else if(v==send_comment){
			// The editor bar is hidden first. The comment text is read later, inside sendComment's
			// worker thread.
			deleteComment();
			sendComment();
		}else if(v==ly_aia){
			commentEdit.setVisibility(View.GONE);
			shareLayout.setVisibility(View.VISIBLE);
		}else if(v==aa_ly2){
			shareLayout.setVisibility(View.GONE);
			commentEdit.setVisibility(View.VISIBLE);
			commentEditText.setHint("说点什么吧...");
			commentEditText.setText("");
			commentEdit.setFocusable(true);
		}
		else if(v==aa_ly4){
			showShare();
		}
	}
	/**
	 * The text is escaped with stringToUnicode and appended as the content parameter. The reply
	 * arrives as message 13, and if the request throws, nothing is posted and the view stays as it
	 * was.
	 */
	private void sendComment(){
		new Thread() {
			public void run() {
				try {
					String result = HttpConnect.doGet((ADD_COMMENT_URL + activityId)
							+ "&content="+ UnicodeUtil.stringToUnicode((commentEditText.getText().toString())));
					Message msg = handler.obtainMessage();
					msg.what = 13;
					msg.obj = result;
					handler.sendMessage(msg);
				} catch (Exception e) {
				}
			}
		}.start();
	}
	private void deleteComment() {
		shareLayout.setVisibility(View.VISIBLE);
		commentEdit.setVisibility(View.GONE);
	}
	/**
	 * A false flag sends the save request (reply 12) and a true flag sends the cancel request
	 * (reply 22). The flag is flipped right after the message is posted, so a second tap sends the
	 * opposite request.
	 */
	private void doCollect() {
		new Thread() {
			public void run() {
				if (!isCollect) {
					String result = HttpConnect.doGet(DO_SAVE_URL + activityId);
					Message msg = handler.obtainMessage();
					msg.what = 12;
					msg.obj = result;
					handler.sendMessage(msg);
					isCollect = true;
				} else {
					String result = HttpConnect.doGet(CANCEL_SAVE_URL + activityId);
					Message msg = handler.obtainMessage();
					msg.what = 22;
					msg.obj = result;
					handler.sendMessage(msg);
					isCollect = false;
				}

			}
		}.start();
	}
	/**
	 * Swaps the share bar for the comment editor and empties the input, so each comment starts
	 * blank.
	 */
	private void doComment() {
		shareLayout.setVisibility(View.GONE);
		commentEdit.setVisibility(View.VISIBLE);
		commentEditText.setHint("说点什么吧...");
		commentEditText.setText("");
		commentEdit.setFocusable(true);
	}

	/**
	 * Works like doCollect but for likes: the like request replies as 11 and the cancel request as
	 * 21, after which isLike is flipped.
	 */
	private void doFavour() {
		new Thread() {
			public void run() {
				if (!isLike) {
					String result = HttpConnect.doGet(DO_GREAT_URL + activityId);
					Message msg = handler.obtainMessage();
					msg.what = 11;
					msg.obj = result;
					handler.sendMessage(msg);
					isLike = true;
				} else {
					String result = HttpConnect.doGet(CANCEL_GREAT_URL + activityId);
					Message msg = handler.obtainMessage();
					msg.what = 21;
					msg.obj = result;
					handler.sendMessage(msg);
					isLike = false;
				}
			}

		}.start();
	}
	//加载评论
	private void loadComment() {
		// Fetches only the first page, starting at 0 and at most five entries, and posts the raw
		// JSON as message 10.
		new Thread() {
			public void run() {
				String json = HttpConnect.doGet(LIST_COMMENT_URL + activityId
						+ "&firstResult=0&maxResult=5");
				Message msg = handler.obtainMessage();
				msg.what = 10;
				msg.obj = json;
				handler.sendMessage(msg);

			}
		}.start();
	}
	private TextView tv_activityinfo_commentcount;
	/**
	 * Created on the main thread while the activity is built, so its callback runs there. Only
	 * message 1234 is acted on.
	 */
	private Handler handlerLoadData=new Handler(new Handler.Callback() {
		@SuppressLint("SetTextI18n")
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 1234) {
				FullActivityInfo info = (FullActivityInfo) msg.obj;
				tv_activityinfo_name.setText(info.getName());
				tv_activityinfo_address.setText(info.getPlace());
				tv_activityinfo_time.setText(info.getTime());
				tv_activityinfo_title.setText(info.getTheme());
				tv_activityinfo_content.setText(info.getContent());
				tv_activityinfo_rule.setText(info.getRule());
				// From here on the id returned by the server replaces the one from the intent for
				// every later request.
				activityId=info.getId();
				sharedTitle=info.getTheme();
				sharedContent=info.getContent();
				commentcount = info.getCountComment();
				tv_activityinfo_commentcount.setText("("+info.getCountComment()+")");
				// The comments are loaded once the total is known, as their "more" text depends on it.
				loadComment();
				image_url = info.getImage_url();
				loadPhoto(info.getImages());
				try {//加载圖片
					Glide.with(ActivitiesInfoActivity.this)
							.load("http://www.activity-host.example/servlet/" + image_url)
							.centerCrop()
							.placeholder(R.drawable.ic_launcher)
							.crossFade()
							.into(img_activityinfo);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Returning false lets the Handler's own handleMessage run as well, and that method
			// does nothing by default.
			return false;
		}
	});
	/**
	 * Dispatches on msg.what. 10 is the comment list, 11 and 21 turn the like on and off, 12 and
	 * 22 turn the save on and off, 13 is a posted comment, and 15 is the initial status.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@SuppressLint("InflateParams")
		@Override
		public boolean handleMessage(android.os.Message msg) {
			if (msg.what == 10) {// 加载评论
				String json = (String) msg.obj;
				// A reply starting with '-' is treated as failure, and the rows already shown are
				// left as they are.
				if (json.charAt(0) == '-') {
					return false;
				}
				try {
					// Rows are rebuilt from scratch, so reloading after a new comment does not
					// duplicate the earlier ones.
					llComment.removeAllViews();// 清空所有view

					Gson gson = new Gson();
					Type type = new TypeToken<List<Comments>>() {}.getType();
					List<Comments> infos = gson.fromJson(json, type);

					for (final Comments commentInfo : infos) {

						llCommentView = (LinearLayout) inflater.inflate(R.layout.comment_item, null);

						comm = new CommentList();
						comm.ivUserLogo = (ImageView) llCommentView
								.findViewById(R.id.img_comment);
						comm.name = (TextView) llCommentView
								.findViewById(R.id.tv_comment_username);
						comm.time = (TextView) llCommentView
								.findViewById(R.id.tv_comment_time);
						comm.content = (TextView) llCommentView
								.findViewById(R.id.tv_comment_content);
						// The account and the content arrive escaped, just like the activity
						// fields, and are decoded before display.
						comm.name.setText(UnicodeUtil.unicodeToString(commentInfo.getAccount()));
						comm.content.setText(UnicodeUtil.unicodeToString(commentInfo.getContent()));

						// 加载圖片
						Glide.with(ActivitiesInfoActivity.this)
								.load("http://www.activity-host.example/servlet/" + commentInfo.getImage_url())
								.centerCrop()
								.placeholder(R.drawable.ic_launcher)
								.crossFade()
								.into(comm.ivUserLogo);

						// Copied into a final local so the avatar's listener opens the personal
						// page of this row's commenter.
						final String account = commentInfo.getAccount();

						comm.ivUserLogo.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								String isMine="0";
								Bundle bundle = new Bundle();
								Intent intent = new Intent(ActivitiesInfoActivity.this,
										PersonalCenterActivity.class);
								isMine="1";
								bundle.putString("isMine", isMine);
								bundle.putString("account", account);
								intent.putExtras(bundle);

								ActivitiesInfoActivity.this.startActivity(intent);
							}
						});

						llComment.addView(llCommentView);
					}
					// The label depends on the total from the server, not on how many rows were
					// just added.
					if (commentcount>5) {
						tvCommentLoading.setText("查看更多");
					} else {
						tvCommentLoading.setText("没有更多评论了");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (msg.what == 11) {
				String result = (String) msg.obj;
				if (result.equals("0")) {
				}
				// The label and icon switch to the liked state once the reply arrives; its content
				// does not change what is shown.
				tv_like.setText("取消点赞");
				img_like.setImageResource(R.drawable.like_blue);
			}

			if (msg.what == 21) {
				String result = (String) msg.obj;
				if (result.equals("0")) {
				}
				tv_like.setText("点赞");
				img_like.setImageResource(R.drawable.like);
			}

			// Like 11 and 21, the save messages update the view for whichever request was sent,
			// whatever the reply text says.
			if (msg.what == 12) {
				String result = (String) msg.obj;
				if (result.equals("0")) {
				}
				tv_collect.setText("取消收藏");
				img_collect.setImageResource(R.drawable.save_msg_blue);
			}

			if (msg.what == 22) {
				String result = (String) msg.obj;
				if (result.equals("0")) {
				}
				tv_collect.setText("收藏");
				img_collect.setImageResource(R.drawable.save_msg);
			}
			if (msg.what == 13) {// 评论
				String result = (String) msg.obj;
				// "0" means the comment was accepted. For example, a count of 5 becomes 6, the
				// label switches to the "more" text, and the first five comments are then fetched
				// again.
				if (result.equals("0")) {
					commentcount++;
					tv_activityinfo_commentcount.setText("("+commentcount+")");
					if (commentcount>5) {
						tvCommentLoading.setText("查看更多");
					} else {
						tvCommentLoading.setText("没有更多评论了");
					}
					loadComment();
				}
			}
			if (msg.what == 15) {// 状态
				String statuses = (String) msg.obj;
				// split takes a regular expression, so the bar must be escaped. For example,
				// "0|-1" sets liked and not saved.
				String[] status = statuses.split("\\|");
				if (status[0].equals("0")) {
					tv_like.setText("取消点赞");
					img_like.setImageResource(R.drawable.like_blue);
					isLike = true;
				} else {
					tv_like.setText("点赞");
					img_like.setImageResource(R.drawable.like);
					isLike = false;
				}

				if (status[1].equals("0")) {
					tv_collect.setText("取消收藏");
					img_collect.setImageResource(R.drawable.save_msg_blue);
					isCollect = true;
				} else {
					tv_collect.setText("收藏");
					img_collect.setImageResource(R.drawable.save_msg);
					isCollect = false;
				}
			}

			return false;
		}
	});
	/**
	 * When an item is clicked, brings back the share bar and hides the comment editor.
	 */
	public class ActivitiesItemClickListener1 implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent,  View view,  int position,  long id) {
			shareLayout.setVisibility(View.VISIBLE);
			commentEdit.setVisibility(View.GONE);
		}
	}
	/**
	 * ShareSDK is initialised on every call. The title and text come from the shared static
	 * fields, so they stay a single space until the details have loaded, while the page and image
	 * addresses are fixed.
	 */
	private void showShare() {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize();
		// title标题
		oks.setTitle(sharedTitle);
		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://www.activity-host.example/m/");
		// text是分享文本
		oks.setText(sharedContent);
		// url是分享链接
		oks.setUrl("http://www.activity-host.example/m/");
		// comment是对这条分享的评论
		oks.setComment(sharedTitle);
		// site是分享此内容的网站名称
		oks.setSite(sharedTitle);
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://www.activity-host.example/m/");
		//分享图片
		oks.setImageUrl("http://www.activity-host.example/img/share.png");
		// 启动分享GUI
		oks.show(ActivitiesInfoActivity.this);
	}
}
