/*
 * Shows one discussion post handed over in the launching Intent's extras, with its pictures and
 * its first five comments, and lets the user like, follow, save, comment on and share it. Every
 * server call runs on a new background Thread through HttpConnect.doGet, and its reply string is
 * posted to handler as a Message whose what code picks the UI update. onCreate fixes the order of
 * setup: initData must fill post before anything reads it, and initView must create the image
 * views and inflater before loadPhoto or a comment reply uses them. The flags isLike, isConcern
 * and isCollect decide which of each pair of toggle endpoints the next click calls.
 */
package com.dalvodor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalvodor.bean.CommentBean;
import com.dalvodor.data.HttpConnect;
import com.dalvodor.data.StaticData;
import com.dalvodor.utils.DimenUtils;
import com.dalvodor.utils.UnicodeUtil;

import java.lang.reflect.Type;
import java.util.List;

public class TopicMessageActivity extends Activity implements View.OnClickListener {

	/**
	 * The endpoints that end in "discuss_id=" get post.id appended directly, with no further
	 * parameters.
	 */
	private static final String ADD_CARE = "http://www.topic-app.example/appServlet/addDiscussCareAction.action?discuss_id=";   //关注
	private static final String CANCEL_CARE = "http://www.topic-app.example/appServlet/cancelDiscussCareAction.action?discuss_id=";  //取消关注
	private static final String VISIT = "http://www.topic-app.example/appServlet/addDiscussVisitAction.action?discuss_id=";  //所在讨论访问量+1
	private static final String CHECK_LIKE = "http://www.topic-app.example/appServlet/checkDiscussGreatExistAction.action?discuss_id=";  //检查是否点赞过
	private static final String CHECK_CARE = "http://www.topic-app.example/appServlet/checkDiscussCareAction.action?discuss_id="; //检查是否关注过当前讨论
	private static final String CHECK_COLLECT = "http://www.topic-app.example/appServlet/checkDiscussSaveExistAction.action?discuss_id=";  //检查是否收藏过当前帖子
	/**
	 * SEND_COMMENT and URL_COMMENT end in "?", so their callers append "discuss_id=" and the other
	 * query parameters themselves.
	 */
	private static final String SEND_COMMENT = "http://www.topic-app.example/appServlet/addDiscussCommentAction.action?";

	private static final String COLLECT_COMMENT = "http://www.topic-app.example/appServlet/addDiscussSaveAction.action?discuss_id=";  //收藏当前帖子
	private static final String COLLECT_CANCEL = "http://www.topic-app.example/appServlet/cancelDiscussSaveAction.action?discuss_id=";  //取消收藏当前帖子
	private static final String LIKE_COMMENT = "http://www.topic-app.example/appServlet/addDiscussGreatAction.action?discuss_id=";  //点赞
	private static final String LIKE_CANCEL = "http://www.topic-app.example/appServlet/cancelDiscussGreatAction.action?discuss_id=";  //取消点赞
	private static final String URL_COMMENT = "http://www.topic-app.example/appServlet/findDiscussAllCommentAction.action?";  //浏览当前帖子的评论全部
	/**
	 * Nine thumbnail slots, three per row. loadPhoto shows the first photo_num of them, and
	 * reveals the second row above three photos and the third above six.
	 */
	private static final int[] imgId = {R.id.iv_topmessage_add_pic_0,R.id.iv_topmessage_add_pic_1,R.id.iv_topmessage_add_pic_2,
			R.id.iv_topmessage_add_pic_3,R.id.iv_topmessage_add_pic_4,R.id.iv_topmessage_add_pic_5,
			R.id.iv_topmessage_add_pic_6,R.id.iv_topmessage_add_pic_7,R.id.iv_topmessage_add_pic_8};

	/**
	 * Static, so it holds the picture list of the last post whose photos were loaded; it is passed
	 * whole to ImagePagerActivity, which opens at the tapped index.
	 */
	protected static String[] urls;
	private ImageView[] llImg;
	private ImageView img_like,img_care,img_collect;
	private ImageView iv_topmessage_vip;
	private LinearLayout llCommentView,llImgs,llImg0,llImg1,llImg2;
	private TextView tvUsername,tvTitle,tvContent,tvTime,tvCommentCount,tvCommentLoading,tv_like,
					tv_collect,tv_care;
	private ImageView ivUserLogo; //用户头像
	private LinearLayout btnAttention;
	private LinearLayout llCommentMore; //查看更多评论
	private LinearLayout llComment; //评论的列表框
	private LinearLayout llCb1,llCb2,llCb3,llCb4;
	private LinearLayout shareLayout,commentEdit; //底部栏的布局、编辑栏的布局
	private LinearLayout send_comment;  //发送评论的按钮
	private EditText commentEditText; //输入的评论
	/**
	 * Filled once by initData from the Intent extras and read by every loader and click handler
	 * after that.
	 */
	private Post post; //帖子对象
	/**
	 * Rebuilt for every comment row, so after a load it only refers to the views of the last row
	 * added.
	 */
	private CommentList comm; //评论对象
	private LayoutInflater inflater;
	private Context ctx;   //上下文内容

	/**
	 * These mirror the server state after message 15 arrives. Each do* thread flips its own flag
	 * after sending its message, so the next click calls the opposite endpoint.
	 */
	private boolean isLike = false;
	private boolean isConcern = false;
	private boolean isCollect = false;
	private static String sharedTitle = " "; //分享的时候直接标题
	private static String sharedContent = " "; //分享内容

	/**
	 *  查看帖子的Handler
	 *  主要是用于显示帖子的内容
	 */
	private Handler handler = new Handler(new Handler.Callback()
	{
		@SuppressLint("ShowToast")
		public boolean  handleMessage(Message msg)
		{
			// Reply to loadComment: msg.obj is a JSON array of comments. Old rows are removed
			// first so a reload replaces the list instead of appending to it.
			if(msg.what == 10) //浏览全部评论
			{
				String str = (String)msg.obj;
				try
				{
					//先清空全部的评论内容
					llComment.removeAllViews();
					Gson gson = new Gson();
					Type lt = new TypeToken<List<CommentBean>>(){}.getType();
					// The TypeToken keeps the List<CommentBean> element type for Gson. A null or
					// malformed reply ends in the catch below, leaving the list empty.
					List<CommentBean> list = gson.fromJson(str, lt);
					for(final CommentBean c : list)
					{
						llCommentView = (LinearLayout)inflater.inflate(R.layout.comment_item, null);
						comm = new CommentList();
						comm.ivUserLogo = (ImageView) llCommentView.findViewById(R.id.img_comment);
						comm.name = (TextView) llCommentView.findViewById(R.id.tv_comment_username);
						comm.time = (TextView) llCommentView.findViewById(R.id.tv_comment_time);
						comm.content = (TextView) llCommentView.findViewById(R.id.tv_comment_content);
						// Account and content arrive escaped and are decoded with
						// UnicodeUtil.unicodeToString only for display.
						comm.name.setText(UnicodeUtil.unicodeToString(c.getAccount()));
						comm.content.setText(UnicodeUtil.unicodeToString(c.getContent()));
						/**
						 * 加载评论者头像
						 */
						Glide.with(TopicMessageActivity.this).load("http://www.topic-app.example/appServlet/"+c.getImage_url()).centerCrop()
								.placeholder(R.drawable.ic_launcher).crossFade().into(comm.ivUserLogo);
						// The still-encoded account is what PersonalCenterActivity receives, the
						// same form onClick builds with stringToUnicode for the poster.
						final String account = c.getAccount();
						comm.ivUserLogo.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Bundle bundle = new Bundle();
								Intent intent = new Intent(TopicMessageActivity.this, PersonalCenterActivity.class);
								bundle.putString("isMine","1");
								bundle.putString("account", account);
								intent.putExtras(bundle);
								startActivity(intent);

							}
						});
						String str2 = c.getId()+" "+c.getContent(); //当前评论
						llCommentView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						});
						llComment.addView(llCommentView);
					}

					// Only five comments are fetched, so the label offers more only when the total
					// is above five: with cout 7 it reads "查看更多", with cout 5 it reads "没有更多评论了".
					if(post.cout > 5)
					{
						tvCommentLoading.setText("查看更多");
					}
					else
					{
						tvCommentLoading.setText("没有更多评论了");
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			// Like and unlike replies switch the label and icon to the new state without checking
			// the reply.
			if(msg.what == 11) //点赞
			{
				((String)msg.obj).equals("0");
				tv_like.setText("取消点赞");
				img_like.setImageResource(R.drawable.like_blue);
			}
			if (msg.what == 21)//取消点赞
			{
				((String)msg.obj).equals("0");
				tv_like.setText("点赞");
				img_like.setImageResource(R.drawable.like);
			}
			if(msg.what == 12) //收藏
			{
				((String)msg.obj).equals("0");
				tv_collect.setText("取消收藏");
				img_collect.setImageResource(R.drawable.save_msg_blue);
			}
			if(msg.what == 22) //取消收藏
			{
				((String)msg.obj).equals("0");
				tv_collect.setText("收藏");
				img_collect.setImageResource(R.drawable.save_msg);
			}
			// Reply to sendComment. Only "0" counts as success; any other reply leaves the count
			// and list unchanged.
			if(msg.what == 13) //评论
			{
				if(((String)msg.obj).equals("0")) //返回数据成功
				{
					// The count is kept as a string: "4" becomes "5", and cout is set to 5 from
					// it.
					post.comment_num = (Integer.parseInt(post.comment_num) + 1) + "";
					try
					{
						post.cout = Integer.parseInt(post.comment_num);
					}
					catch (Exception e)
					{

					}

					tvCommentCount.setText("("+post.cout+")");
					if(post.cout > 5)
					{
						tvCommentLoading.setText("查看更多");
					}
					else
					{
						tvCommentLoading.setText("没有更多评论了");
					}
					// Fetches the first five comments again so the list matches the new count.
					loadComment(); //刷新评论
				}
			}
			// Following is shown by hiding img_care; unfollowing shows it again.
			if(msg.what == 14) //关注
			{
				((String)msg.obj).equals("0");
				tv_care.setText("取消关注");
				img_care.setVisibility(View.GONE);
			}
			if(msg.what == 24) //取消关注
			{
				((String)msg.obj).equals("0");
				tv_care.setText("关注");
				img_care.setVisibility(View.VISIBLE);
			}

			// msg.obj is the three check replies joined with "|" in like, follow, save order, and
			// "0" means the state is on. For "0|1|0" the post shows as liked, not followed and
			// saved. If any check failed, the thread sends "-1|-1|-1", so all three show as off.
			if(msg.what == 15) //检查是否关注 是否点赞 是否收藏 直接读取返回的结果
			{
				String result = (String) msg.obj;
				// The pipe is escaped because split takes a regular expression.
				String[] results = result.split("\\|");
				if(results[0].equals("0")) //已经点赞成功
				{
					tv_like.setText("取消点赞");
					img_like.setImageResource(R.drawable.like_blue);
					isLike = true;
				}
				else
				{
					tv_like.setText("点赞");
					img_like.setImageResource(R.drawable.like);
					isLike = false;
				}
				if(results[1].equals("0")) //已经关注
				{
					tv_care.setText("取消关注");
					img_care.setVisibility(View.GONE);
					isConcern = true;
				}
				else
				{
					tv_care.setText("关注");
					img_care.setVisibility(View.VISIBLE);
					isConcern = false;
				}
				if(results[2].equals("0")) //已经被收藏过了
				{
					tv_collect.setText("取消收藏");
					img_collect.setImageResource(R.drawable.save_msg_blue);
					isCollect = true;
				}
				else
				{
					tv_collect.setText("收藏");
					img_collect.setImageResource(R.drawable.save_msg);
					isCollect = false;
				}
			}
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});

	/**
	 * Expects msg.what to be a view id in this layout and msg.obj a Bitmap. A null Bitmap leaves
	 * the view unchanged.
	 */
	private Handler downloadImgHandler = new Handler(new Handler.Callback() {
		private ImageView iv;
		@Override
		public boolean handleMessage(Message msg) {
			try
			{
				// If no view has that id, iv is null and the failure is caught below.
				iv = (ImageView)findViewById(msg.what);
				Bitmap bm = (Bitmap)msg.obj;
				if(bm != null)
					iv.setImageBitmap(bm);
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			return false;
		}
	});


	/**
	 * Order matters: initData fills post, initView binds views and starts the status check, then
	 * the visit count, photos and comments are loaded.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_message);
		initData();
		initTitleBar();
		initView();
		addVisitNum();
		loadPhoto();
		loadComment();
		// post.img is a path relative to the server's appServlet base, like the comment avatars
		// and thumbnails.
		Glide.with(this).load("http://www.topic-app.example/appServlet/"+post.img).centerCrop()
				.placeholder(R.drawable.ic_launcher).crossFade().into(ivUserLogo);

	}

	/**
	 * Sends the visit request and ignores the reply. Any network failure is swallowed, so the page
	 * never depends on it.
	 */
	private void addVisitNum()
	{
		new Thread(){
			public void run()
			{
				try
				{
					HttpConnect.doGet(VISIT + post.id);
				}
				catch(Exception ex)
				{

				}
			}
		}.start();
	}

	private void initView() {

		ivUserLogo = (ImageView) findViewById(R.id.iv_topmessage_poster_logo);
		img_collect = (ImageView) findViewById(R.id.img_topmessage_collect);
		iv_topmessage_vip = (ImageView) findViewById(R.id.iv_topmessage_vip);

		img_like = (ImageView) findViewById(R.id.img_topmessage_like);
		img_care = (ImageView) findViewById(R.id.img_topmessage_care);
		tvUsername = (TextView) findViewById(R.id.tv_topmessage_username);
		tvTitle = (TextView) findViewById(R.id.tv_topmessage_title);
		tvContent = (TextView) findViewById(R.id.tv_topmessage_content);
		tvTime = (TextView) findViewById(R.id.tv_topmessage_content_dateline);
		tvCommentCount = (TextView) findViewById(R.id.tv_topmessage_comment_count);
		tvCommentLoading = (TextView) findViewById(R.id.tv_topmessage_comment_loading);
		tv_like = (TextView) findViewById(R.id.tv_topmessage_like);
		tv_collect = (TextView) findViewById(R.id.tv_topmessage_collect);
		tv_care = (TextView) findViewById(R.id.tv_topmessage_care);

		btnAttention = (LinearLayout)findViewById(R.id.ll_topmessage_attention);
		llComment = (LinearLayout) findViewById(R.id.ll_topmessage_comment);
		llCommentMore = (LinearLayout) findViewById(R.id.ll_topmessage_comment_more);
		llCb1 = (LinearLayout) findViewById(R.id.cb_topmessage_ly1);
		llCb2 = (LinearLayout) findViewById(R.id.cb_topmessage_ly2);
		llCb3 = (LinearLayout) findViewById(R.id.cb_topmessage_ly3);
		llCb4 = (LinearLayout) findViewById(R.id.cb_topmessage_ly4);
		send_comment = (LinearLayout) findViewById(R.id.send_topmessage_comment);
		shareLayout = (LinearLayout)findViewById(R.id.ly_topmessage_content001);
		commentEdit = (LinearLayout)findViewById(R.id.ly_topmessage_content002);
		commentEditText = (EditText)findViewById(R.id.ed_topmessage_content_comment);

		ivUserLogo.setOnClickListener(this);
		btnAttention.setOnClickListener(this);
		llCommentMore.setOnClickListener(this);
		llCb1.setOnClickListener(this);
		llCb2.setOnClickListener(this);
		llCb3.setOnClickListener(this);
		llCb4.setOnClickListener(this);
		send_comment.setOnClickListener(this); //按钮点击事件

		// When the comment box loses focus, the editor bar is hidden and the bottom bar comes
		// back.
		commentEditText.setOnFocusChangeListener(new OnFocusChangeListenerImp());

		// A vip value of "0" shows the badge; any other value hides it.
		if(post.vip.equals("0")) //vip设置
		{
			iv_topmessage_vip.setVisibility(View.VISIBLE);
		}
		else
		{
			iv_topmessage_vip.setVisibility(View.GONE);
		}

		/**
		 * 异步检查是否点赞、关注、收藏
		 */
		new Thread(){
			// The three checks run one after another on this thread. A failure in any of them
			// sends the all "-1" result instead, so the UI still gets one message 15.
			public void run()
			{
				try
				{
					String checkLikeStr =  HttpConnect.doGet(CHECK_LIKE + post.id);
					String checkCareStr =  HttpConnect.doGet(CHECK_CARE + post.id);
					String checkCollectStr = HttpConnect.doGet(CHECK_COLLECT + post.id);
					Message msg = handler.obtainMessage();
					msg.what = 15;
					msg.obj = checkLikeStr + "|" + checkCareStr +"|" + checkCollectStr;
					handler.sendMessage(msg);
				}
				catch(Exception ex)
				{
					String checkLikeStr = "-1";
					String checkCareStr = "-1";
					String checkCollectStr = "-1";
					Message msg = handler.obtainMessage();
					msg.what = 15;
					msg.obj = checkLikeStr + "|" + checkCareStr +"|" + checkCollectStr;
					handler.sendMessage(msg);
				}

			}
		}.start();

		tvUsername.setText(post.name);
		tvTitle.setText(post.title);
		tvContent.setText(post.content);
		// The place and time share one line, separated by three spaces.
		tvTime.setText(post.place + "   " + post.time);
		tvCommentCount.setText("("+post.comment_num+")");
		tvTitle.setText(post.title);
		tvTitle.setText(post.title);
		tvTitle.setText(post.title);

		//主帖的图片展示
		llImgs = (LinearLayout) findViewById(R.id.ll_topmessage_imgs);
		llImg0 = (LinearLayout) findViewById(R.id.ll_topmessage_add_0);
		llImg1 = (LinearLayout) findViewById(R.id.ll_topmessage_add_1);
		llImg2 = (LinearLayout) findViewById(R.id.ll_topmessage_add_2);
		// llImg is parallel to imgId, so llImg[i] is the i-th thumbnail slot.
		llImg = new ImageView[imgId.length];
		for(int i = 0; i < imgId.length; ++i)
			llImg[i] = (ImageView) findViewById(imgId[i]);
		//没有评论 或 评论加载中
		if(post.cout == 0)
			tvCommentLoading.setText("没有评论");
		else
			tvCommentLoading.setText("评论加载中");
		// inflater is needed by the message 10 branch. It is ready in time because loadComment is
		// only called after initView.
		inflater = LayoutInflater.from(ctx);
	}

	/**
	 * 直接获取前一个界面传入的值
	 */
	private void initData() {
		// Every field is read from the extras as a string. The launching screen must supply them
		// under these keys.
		post = new Post();
		//设置Bundle对象
		Bundle b = getIntent().getExtras();
		//直接获取各个DiscussMessage元素的内容
		post.id = b.getString("id"); //传递当前讨论的id
		post.name = b.getString("name");
		post.img = b.getString("img");
		post.time = b.getString("time");
		post.place = b.getString("place");
		post.type = b.getString("type");
		post.title = b.getString("title");
		post.content = b.getString("content");
		post.times = b.getString("times");
		post.good_num = b.getString("good_num");
		post.comment_num = b.getString("comment_num");
		post.photo_num = b.getString("photo_num");
		post.photo = b.getString("photo");
		post.len = b.getString("len");
		post.vip = b.getString("vip");

		try
		{
			// If comment_num is missing or not a number, cout stays 0, and initView shows the
			// no-comment label.
			post.cout = Integer.parseInt(post.comment_num); //讨论的回复数
		}catch(Exception ex){}
		// The application context is used for the inflater and for starting
		// PostCommentMoreActivity.
		ctx = getApplicationContext();
	}

	private void initTitleBar()
	{
		TextView titleTv = (TextView) findViewById(R.id.title_tv);
		titleTv.setText("话题讨论详情");
		ImageView titleBtnBack = (ImageView) findViewById(R.id.back_img);
		titleBtnBack.setVisibility(View.VISIBLE);
		// The back arrow is routed through onClick, which tells it apart by view id.
		titleBtnBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// The back arrow is matched by id and every other control by reference to the field bound
		// in initView.
		if (view.getId() == R.id.back_img)
		{
			finish();
		}
		else if (view == ivUserLogo) //点击头像 打开用户的个人中心界面
		{
			Bundle bundle = new Bundle();
			Intent intent = new Intent(TopicMessageActivity.this, PersonalCenterActivity.class);
			bundle.putString("isMine","1");
			// The poster's name is encoded with stringToUnicode to match the account form the
			// comment avatars pass.
			bundle.putString("account", UnicodeUtil.stringToUnicode(post.name));
			intent.putExtras(bundle);
			startActivity(intent);
		}
		else if (view == btnAttention)
		{
			doConcern(); //关注事件处理
		}
		else if (view == llCommentMore) //跳转到所有的评论中
		{
			// The full comment list only opens when there are more than five comments, matching
			// the label set from cout.
			if (post.cout > 5) {
				Intent intent = new Intent(ctx, PostCommentMoreActivity.class);
				intent.putExtra("discuss_id", post.id);
				// Title and content are joined with no separator into the "title" extra.
				intent.putExtra("title", post.title + post.content);
				intent.putExtra("type", "2");
				startActivity(intent);
			}
		}
		else if (view == llCb1) //点赞事件处理
		{
			doFavour();
		}
		else if (view == llCb2) //评论的处理
		{
			doComment();
		}
		else if (view == llCb3) //收藏的处理
		{
			doCollect();
		}
		else if (view == llCb4) //分享的处理
		{
			showShare();
		}
		else if(view == send_comment)
		{
			//隐藏编辑栏 发表评论
			deleteComment();
			// The typed text is still in commentEditText after the editor is hidden, because
			// deleteComment only changes visibility. The background thread reads it from there.
			sendComment();//评论的发送
		}
	}


	/**
	 * 关注事件处理
	 * 向服务器提交关注或取消关注
	 */
	private void doConcern() {
		// isConcern picks follow or unfollow. The reply goes to handler as 14 or 24, and the flag
		// flips after the message is sent.
		new Thread(){
			public void run()
			{
				if(!isConcern)
				{
					String json = HttpConnect.doGet(ADD_CARE + post.id);
					Message msg = handler.obtainMessage();
					msg.what = 14;
					msg.obj = json;
					handler.sendMessage(msg);
					isConcern = true;
				}
				else
				{
					String json = HttpConnect.doGet(CANCEL_CARE + post.id);
					Message msg = handler.obtainMessage();
					msg.what = 24;
					msg.obj = json;
					handler.sendMessage(msg);
					isConcern = false;
				}
			}
		}.start();
	}

	/**
	 * 发送评论信息
	 */
	private void sendComment()
	{
		new Thread(){
			public void run() {
				try{
					// The comment text is encoded with stringToUnicode before it goes into the
					// query string.
					String url = SEND_COMMENT + "discuss_id=" + post.id +
							"&content=" + UnicodeUtil.stringToUnicode(commentEditText.getText().toString());
					String json = HttpConnect.doGet(url);
					Message msg = handler.obtainMessage();
					msg.what = 13;
					msg.obj = json;
					handler.sendMessage(msg);
				}
				catch(Exception ex)
				{

				}
			}
		}.start();
	}

	/**
	 * 隐藏编辑栏，显示底部栏
	 */
	private void deleteComment() {
		// Swaps back to the bottom bar without clearing the text; doComment clears it the next
		// time the editor opens.
		shareLayout.setVisibility(View.VISIBLE);
		commentEdit.setVisibility(View.GONE);
	}

	/**
	 * post.photo is a "|"-separated list of picture paths. Thumbnails come from the segments,
	 * while the pager list urls holds every segment except the last.
	 */
	private void loadPhoto(){
		try {
			// The number of slots shown comes from photo_num, not from the number of segments. Any
			// parse or indexing failure is caught below, and no picture is shown.
			int num = Integer.parseInt(post.photo_num);
			final String[] photo = post.photo.split("\\|");
			// For "a|b|c" the split gives three segments, number is 2, and urls becomes {"a",
			// "b"}.
			int number = photo.length - 1;
			urls = new String[number];
			int index = 0;
			for(;index < photo.length - 1; index++){
				urls[index] = photo[index];
			}
			if (num > 0) {
				llImgs.setVisibility(View.VISIBLE);
				if (num > 3)
					llImg1.setVisibility(View.VISIBLE);
				if (num > 6)
					llImg2.setVisibility(View.VISIBLE);
				for (int i = 0; i < num; i++) {
					llImg[i].setVisibility(View.VISIBLE);
					// Each thumbnail is square: the screen width minus the gap, split three ways.
					// With a 1080 px screen and a 120 px gap, w is 320 px, and a margin of m goes
					// on every side.
					int gap = DimenUtils.dip2px(this, 40);
					int w = (StaticData.getScreenW() - gap) / 3;
					int m = DimenUtils.dip2px(this, 5);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, w);
					lp.setMargins(m, m, m, m);
					llImg[i].setLayoutParams(lp);
					// The final copy of i lets the click listener open the pager at this
					// thumbnail's position.
					final int k = i;
					String pot = photo[i];
					pot = pot.replace("_sm", "");
					llImg[i].setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(TopicMessageActivity.this, ImagePagerActivity.class);
							intent.putExtra("image_urls", urls);
							intent.putExtra("image_index", k);
							startActivity(intent);
						}
					});
					// photo[i] is appended to the appServlet base to load the thumbnail, with a
					// loading placeholder until it arrives.
					Glide.with(this).load("http://www.topic-app.example/appServlet/"+photo[i]).centerCrop()
							.placeholder(R.drawable.icon_img_loading).crossFade().into(llImg[i]);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * 评论信息的读取
	 * 读取前5条评论
	 */
	private void loadComment()
	{
		// Asks for comments from offset 0, at most 5, and hands the JSON to handler as message 10.
		// Failures are swallowed, so the list keeps its previous content.
		new Thread(){
			public void run()
			{
				try
				{
					String json = HttpConnect.doGet(URL_COMMENT + "discuss_id=" + post.id + "&firstResult=0&maxResult=5" );
					Message msg = handler.obtainMessage();
					msg.what = 10;
					msg.obj = json;
					handler.sendMessage(msg);
				}
				catch(Exception ex)
				{

				}
			}
		}.start();
	}


	/**
	 * 处理评论
	 * 显示评论编辑栏
	 */
	private void doComment()
	{
		//去掉分享框，使编辑框显示
		shareLayout.setVisibility(View.GONE);
		// Hides the bottom bar and shows an empty editor, so each new comment starts blank.
		commentEdit.setVisibility(View.VISIBLE);
		commentEditText.setHint("说点什么吧...");
		commentEditText.setText("");
		commentEdit.setFocusable(true);
	}

	/**
	 * 收藏当前的帖子
	 */
	private void doCollect() {
		// isCollect picks save or unsave. The reply goes to handler as 12 or 22, and the flag
		// flips after sending.
		new Thread(){
			public void run()
			{
				if(!isCollect)
				{
					String json = HttpConnect.doGet(COLLECT_COMMENT + post.id);
					Message msg = handler.obtainMessage();
					msg.what = 12;
					msg.obj = json;
					handler.sendMessage(msg);
					isCollect = true;
				}
				else
				{
					String json = HttpConnect.doGet(COLLECT_CANCEL + post.id);
					Message msg = handler.obtainMessage();
					msg.what = 22;
					msg.obj = json;
					handler.sendMessage(msg);
					isCollect = false;
				}

			}
		}.start();
	}

	/**
	 * 处理点赞
	 * 如果是取消点赞，则对应取消
	 */
	private void doFavour() {
		// isLike picks like or unlike. The reply goes to handler as 11 or 21, and the flag flips
		// after sending.
		new Thread(){

			public void run()
			{
				if(!isLike)
				{
					String json = HttpConnect.doGet(LIKE_COMMENT + post.id);
					Message msg = handler.obtainMessage();
					msg.what = 11; //点赞
					msg.obj = json;
					handler.sendMessage(msg);
					isLike = true;
				}
				else
				{
					String json = HttpConnect.doGet(LIKE_CANCEL + post.id);
					Message msg = handler.obtainMessage();
					msg.what = 21; //取消点赞
					msg.obj = json;
					handler.sendMessage(msg);
					isLike = false;
				}
			}
		}.start();
	}


	/**
	 * 编辑框失去焦点时隐藏编辑栏
	 */
	private class OnFocusChangeListenerImp implements View.OnFocusChangeListener {
		/**
		 * Only losing focus acts; gaining focus is ignored.
		 */
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(!hasFocus)
			{
				deleteComment();
			}
		}
	}

	/**
	 * 界面分享
	 */
	private void showShare() {
		// ShareSDK is initialised on every share before the OnekeyShare dialog is built. The
		// post's title and content fill the text fields, and the links and image are fixed.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize();
		oks.setTitle(post.title);
		oks.setTitleUrl("http://www.topic-app.example/m/");
		oks.setText(post.content);
		oks.setUrl("http://www.topic-app.example/m/");
		oks.setComment(post.title);
		oks.setSite(post.title);
		oks.setSiteUrl("http://www.topic-app.example/m/");
		oks.setImageUrl("http://www.topic-app.example/img/app_for_share.png");
		
		oks.show(this);
	}

}
