/*
 * Shows a user profile: a header with avatar, name, VIP badge and counts, above a pull-to-refresh
 * list that switches between four tabs (posts, collected posts, followed users, fans), chosen by
 * shownList. Each tab fetches pages of LOAD_COUNTS rows on a background thread with
 * HttpConnect.doGet, turns the Gson-parsed JSON into HashMap rows, and posts them to
 * handlerLoadData. On the main thread the rows are appended to tempList, which is then copied into
 * the list the current adapter displays. loadSerial ties each page to the latest refresh or tab
 * switch, so pages from older requests are dropped. The intent extras "isMine" and "account"
 * decide whether the signed-in user's data (StaticData.user) or another account's data is
 * requested. The follow button sends follow or unfollow requests through handler.
 */
package com.dalvodor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalvodor.adapter.ConcernListAdapter;
import com.dalvodor.adapter.ForumMassageAdapter;
import com.dalvodor.bean.Count;
import com.dalvodor.bean.ForumInfo;
import com.dalvodor.bean.UserInfo;
import com.dalvodor.data.AsyncBitmapLoader;
import com.dalvodor.data.HttpConnect;
import com.dalvodor.data.StaticData;
import com.dalvodor.utils.DateTimeUtils;
import com.dalvodor.utils.UnicodeUtil;
import com.dalvodor.view.DialogAlert;
import com.dalvodor.view.DialogSelect;
import com.dalvodor.view.RoundImageView;
import com.dalvodor.view.XListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 个人中心
 */
@SuppressLint("NewApi")
public class PersonalCenterActivity extends Activity implements XListView.IXListViewListener {

	/**
	 * Page size: onLoadMore moves the current tab's offset forward by this much, so successive
	 * requests use firstResult 0, 5, 10 and so on.
	 */
	private static final int LOAD_COUNTS = 5;

	/**
	 * These end with "account=" so the target account can be appended directly; handler and the
	 * check thread in onCreate treat a reply of "0" as success.
	 */
	private static final String CHECK_CARE="http://api.forum.example/servlet/attentionAction_checkAttention.action?account=";
	private static final String ADD_CARE="http://api.forum.example/servlet/attentionAction_attention.action?account=";
	private static final String CENCEL_CARE="http://api.forum.example/servlet/attentionAction_cancelAttention.action?account=";
	
	/**
	 * Paged URLs end with "firstResult=" so the offset goes last; when another user's data is
	 * shown, "&account=..." is appended after the offset.
	 */
	private static final String LOAD_COLLECTCHAT_DATA_URL = "http://api.forum.example/servlet/chatDelimitAction_findSave.action?maxResult="
			+LOAD_COUNTS
			+ "&firstResult=";

	/**
	 * An instance field rather than static because it reads StaticData.user.getAccount() when the
	 * activity is constructed, so the signed-in user must already be set when this activity is
	 * created.
	 */
	private final String LOAD_MYCHAT_DATA_URL = "http://api.forum.example/servlet/findUserChatAction.action?"
			+ "account=" + StaticData.user.getAccount()
			+ "&maxResult=" + LOAD_COUNTS + "&firstResult=";


	/**
	 * loadMyConcernData uses this for both cases and appends "&account=" only when isMine is
	 * false.
	 */
	private static final String LOAD_CONCRERN_DATA_URL = "http://api.forum.example/servlet/attentionAction_findAttention.action?maxResult="
			+LOAD_COUNTS
			+"&firstResult=";
	private static final String LOAD_FANS_DATA_URL = "http://api.forum.example/servlet/attentionAction_findAttentionCare.action?maxResult="+LOAD_COUNTS
			+ "&firstResult=";
	
	
	/**
	 * Used once in onCreate for another user's profile; the reply is parsed as a single UserInfo.
	 */
	private static final String LOAD_OTHERINFO_URL="http://api.forum.example/servlet/findUserAction.action?account=";

	private static final String LOAD_OTHERCONCRERN_DATA_URL = "http://api.forum.example/servlet/attentionAction_findAttention.action?maxResult="
			+ LOAD_COUNTS + "&firstResult=";
	private static final String LOAD_OTHERFANS_DATA_URL = "http://api.forum.example/servlet/attentionAction_findAttentionCare.action?maxResult="
			+ LOAD_COUNTS + "&firstResult=";
	/**
	 * Used by loadMyChatData when isMine is false; the own-profile variant embeds the account
	 * instead.
	 */
	private static final String LOAD_OTHERCHAT_DATA_URL = "http://api.forum.example/servlet/findUserChatAction.action?maxResult="
			+ LOAD_COUNTS + "&firstResult=";
	private static final String LOAD_OTHERCOLLECTCHAT_DATA_URL = "http://api.forum.example/servlet/chatDelimitAction_findSave.action?maxResult="
			+LOAD_COUNTS
			+ "&firstResult=";


	/**
	 * Read from the "account" extra. The follow check and the follow buttons always use it, but
	 * paged and count requests append it only when isMine is false.
	 */
	private String account;
	
	/**
	 * Set in onCreate: true only when the "isMine" extra equals "0".
	 */
	private boolean isMine=true;

	private XListView listView1;
	private RelativeLayout rl_person_title;
	private RelativeLayout personalHeader;
	private TextView tv_person_name;
	private RoundImageView img_user;
	private TextView tv_person_username;
	private TextView tv_personal_concern_num;// 关注数量
	private TextView tv_personal_fans_num;// 粉丝数量
	private LinearLayout ly_person003;
	private LinearLayout ly_person002;
	private TextView tv_pch_002;
	private TextView tv_pch_003;
	private TextView title_tv1;
	private ImageView up;
	private ImageView person_back_img,person_add_concern;
	private DialogAlert dialog;
	private DialogAlert dialogExit;
	private DialogSelect dialog1;
	private AsyncBitmapLoader asyncBitmapLoader = new AsyncBitmapLoader();
	protected boolean isAddHeader = false;

	private ForumMassageAdapter adapter1;// 加载我的聊天，界面效果和帖子一样
	private ConcernListAdapter adapter3;// 加载我的关注，粉丝的界面效果
	/**
	 * Each adapter keeps a reference to one of these lists, so the lists are cleared and refilled
	 * in place and never reassigned after onCreate.
	 */
	private ArrayList<HashMap<String, Object>> listMyChat;
	private ArrayList<HashMap<String, Object>> listCollect;

	private ArrayList<HashMap<String, Object>> list3; // 我的关注
	private ArrayList<HashMap<String, Object>> list4; // 我的粉丝

	/**
	 * Holds every page of the current tab since its last refresh. Example: refresh clears it, page
	 * 0 adds 5 rows and the list shows 5; load-more appends the page at offset 5 and the list
	 * shows 10.
	 */
	private ArrayList<HashMap<String, Object>> tempList; // 影子数据
	/**
	 * Each loader captures this value when its Thread object is built and returns it in msg.arg1.
	 */
	private int loadSerial = 0; // 切换或刷新时加一，之前开始的加载结果不再并入 tempList

	/**
	 * Static, so it is shared by every instance of this activity and outlives any single one.
	 */
	private static int position = 0;
	/**
	 * Whether the signed-in user follows account. It is written by the check thread in onCreate
	 * and by handler codes 10010 and 10011, and it decides which dialog the follow button opens.
	 */
	protected boolean isCare=false;

	public static int getPoition() {
		return position;
	}

	public static void setPoition(int position) {
		PersonalCenterActivity.position = position;
	}
	/**
	 * Static, so the last avatar path set here stays visible to later instances.
	 */
	private static String img_url="";
	private String str;
	private ImageView iv_pc_viplogo;
	private Handler mHandler;
	/**
	 * 2 posts, 3 collected posts, 4 followed users, 5 fans; value 1 has an empty branch in
	 * onRefresh and onLoadMore.
	 */
	private int shownList = 2;
	/**
	 * Per-tab paging offsets: the init methods reset them to 0 and onLoadMore adds LOAD_COUNTS.
	 * The loader threads read them when they run.
	 */
	private int loadCollectDataIndex = 0;
	private int loadMyDataIndex = 0;

	private int loadMyConcernIndex = 0;// 我的关注
	private int loadMyFansIndex = 0;// 我的粉丝
	/**
	 * Single-element array handed to ImagePagerActivity when the avatar is tapped.
	 */
	private String[] urls;
	
	/**
	 * Runs on the main thread and applies worker results to views: 1112 post count text, 1113
	 * collection count text, 1001 delete result, 1002 another user's profile, 10010 and 10011
	 * follow and unfollow replies.
	 */
	private Handler handler=new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			int what=msg.what;
			if(what == 1112){
					tv_pch_002.setText(msg.obj+"");
			}
			if(what == 1113){
				tv_pch_003.setText(msg.obj+"");
			}
			// obj has the form "code|index". Code "0" removes that row, "-82" shows a re-login
			// toast, and any other code shows a generic failure toast. Example: "0|3" removes the
			// fourth row of listMyChat.
			if(what == 1001){
				String data=msg.obj+"";
				String[] parts=data.split("\\|");
				if(parts[0].equals("0")){
					// parseInt yields an int, so this calls List.remove(int) and removes by
					// position, not by matching an object.
					listMyChat.remove(Integer.parseInt(parts[1]));
					listView1.setAdapter(adapter1);
					adapter1.notifyDataSetChanged();
					}else if(parts[0].equals("-82")){
						Toast.makeText(PersonalCenterActivity.this, "删除失败，请重新登录再试", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(PersonalCenterActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
					}
			}
			// obj is "account|vip|image" as built by the profile thread in onCreate; the image
			// path is appended to the server base for Glide.
			if(what == 1002){
				String data=msg.obj+"";
				String[] string=data.split("\\|");
				try {
					Glide.with(PersonalCenterActivity.this).load("http://api.forum.example/servlet/"+string[2]).centerCrop()
							.placeholder(R.drawable.ic_launcher).crossFade().into(img_user);
					img_url = string[2];
					urls = new String[] { img_url };
					tv_person_username.setText(UnicodeUtil.unicodeToString(string[0]));
					// A vip value of "0" shows the lit badge and anything else the gray one, the
					// same rule used for StaticData.vip on the own profile.
					if(string[1].equals("0")){
						iv_pc_viplogo.setImageResource(R.drawable.reduction_champion);
					}else{
						iv_pc_viplogo.setImageResource(R.drawable.reduction_champion_gray);
					}
				} catch (Exception e) {
					// Runs if any step above throws. The name and badge are still filled in, and
					// img_url falls back to a fixed file name.
					img_url = "s_sm.jpg";
					tv_person_username.setText(UnicodeUtil.unicodeToString(string[0]));
					if(string[1].equals("0")){
						iv_pc_viplogo.setImageResource(R.drawable.reduction_champion);
					}else{
						iv_pc_viplogo.setImageResource(R.drawable.reduction_champion_gray);
					}
				}
			}
			// Only a reply of exactly "0" changes isCare. Any other reply is just logged, and a
			// null obj throws inside the try, which leaves isCare unchanged.
			if(what ==10010){
				try {
					if(msg.obj.equals("0")){
						isCare=true;
					}else{
						Log.e("nimabi", "关注失败");
					}
				} catch (Exception e) {
				}
			}
			if(what ==10011){
				try {
					if(msg.obj.equals("0")){
						isCare=false;
					}else{
						Log.e("nimabi", "取消关注失败");
					}
				} catch (Exception e) {
				}
			}
			return false;
		}
	});
	/**
	 * Collects loader results on the main thread. 11, 12, 14 and 15 carry a page for posts,
	 * collected posts, followed users and fans. 21, 22, 24 and 25 mean an empty "[]" page, 2 a
	 * failed load, and 1111 the follow and fan counts. Every page or end code stops the refresh
	 * and load-more indicators.
	 */
	private Handler handlerLoadData=new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			int what=msg.what;
			// Only 1111 carries a Count; the other codes carry a row list or nothing, so the cast
			// is limited to that code.
			Count count = what == 1111 ? (Count) msg.obj : null;
			if (msg.obj instanceof ArrayList) { // 一页加载结果，只在主线程并入 tempList
				// This drops a page from a load started before the latest refresh or tab switch.
				// It returns before tempList, the lists or onLoadFinish are touched. Example:
				// refresh raises loadSerial to 3, so a page arriving with arg1 2 is ignored. Empty
				// and error messages carry no list and skip this block.
				if (msg.arg1 != loadSerial) return false;
				if (what == 11 || what == 12) { // 列表里删掉的帖子(ForumMassageAdapter)不再并回
					// Post rows removed from the shown list (code 1001 in handler) are also
					// dropped from tempList. retainAll compares HashMap contents, so a row
					// survives only if an equal row is still displayed.
					tempList.retainAll(what == 11 ? listMyChat : listCollect);
				}
				// The loaders always send an ArrayList of HashMap rows for these codes, so the
				// unchecked cast holds.
				tempList.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
			}
			if (what == 2) {
				onLoadFinish();
			}
			if(what==1111){
				tv_personal_concern_num.setText("关注："+count.getSend_count());
				tv_personal_fans_num.setText("粉丝："+count.getReciv_count());
			}
			if (what == 11) {
				// The list is refilled in place from tempList so the adapter's reference stays
				// valid. Example: after two pages tempList holds 10 rows, and listMyChat shows all
				// 10.
				listMyChat.clear();
				listMyChat.addAll(0, tempList);
				adapter1.notifyDataSetChanged();
				onLoadFinish();
			} else if (what == 21) {
				onLoadFinish();
			} else if (what == 12) {
				listCollect.clear();
				listCollect.addAll(0, tempList);
				adapter1.notifyDataSetChanged();
				onLoadFinish();
			} else if (what == 22) {
				onLoadFinish();
			} else if (what == 14) {
				list3.clear();
				list3.addAll(0, tempList);
				adapter3.notifyDataSetChanged();
				onLoadFinish();
			} else if (what == 24) {
				onLoadFinish();
			} else if (what == 15) {
				list4.clear();
				list4.addAll(0, tempList);
				adapter3.notifyDataSetChanged();
				onLoadFinish();
			} else if (what == 25) {
				onLoadFinish();
			}
			return false;
		}
	});
	// msg.what 为目标 ImageView 的 id，msg.obj 为下载好的图片
	private Handler downloadImgHandler=new Handler(new Handler.Callback() {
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

	/************ 初始化我的关注数据 ************/
	private void initMyConcernData() {
		// loadSerial is raised first, so pages still in flight from earlier loads are rejected.
		// The offset returns to 0 before the first page is requested. Callers clear tempList
		// before calling this.
		loadSerial++;
		loadMyConcernIndex = 0;
		loadMyConcernData();
	}

	private void loadMyConcernData() {
		new Thread() {
			// Field initializers run on the calling main thread before start(), so serial records
			// loadSerial at the time of the request.
			int serial = loadSerial;
			// Rows are built privately on the worker and handed over by message; tempList is only
			// touched on the main thread.
			ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
			@Override
			public void run() {
				try {
					String result="";
					// 分为加载自己的数据 和 加载其他人的数据
					if (isMine) {
						 result = HttpConnect.doGet(LOAD_CONCRERN_DATA_URL
								+ loadMyConcernIndex);
					} else {
						 result = HttpConnect.doGet(LOAD_CONCRERN_DATA_URL
								+ loadMyConcernIndex + "&account=" + account);
					}
					// An empty JSON array means no more rows: code 24 only stops the indicators.
					// Any other reply is parsed, and a parse or network failure reaches the catch,
					// which sends code 2.
					if (result.equals("[]")) {
						Message msg = new Message();
						msg.what = 24;
						handlerLoadData.sendMessage(msg);
					} else {
						Gson gson = new Gson();
						Type listType = new TypeToken<List<UserInfo>>() {
						}.getType();
						List<UserInfo> list = gson.fromJson(result,
								listType);
						for (UserInfo userInfo : list) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("item_iv_concern_01", userInfo.getImage_url());
							// Account and sex go through UnicodeUtil.unicodeToString; the other
							// fields are stored as returned.
							map.put("item_tv_concern_name", UnicodeUtil.unicodeToString(userInfo.getAccount()));
							map.put("item_tv_concern_age", userInfo.getAge());
							map.put("item_iv_concern_sex", UnicodeUtil.unicodeToString(userInfo.getSex()));
							map.put("item_tv_concern_tel", userInfo.getTelephone());
							map.put("item_iv_concern_vip",userInfo.getVip());
							rows.add(map);
						}
						Message msg = new Message();
						msg.what = 14;
						msg.arg1 = serial;
						msg.obj = rows;
						handlerLoadData.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 2;
					handlerLoadData.sendMessage(msg);
				}
			}
		}.start();
	}

	/************ 初始化我的粉丝数据 ************/
	private void initMyFansData() {
		// Same reset order as initMyConcernData: bump the serial, zero the offset, then load.
		loadSerial++;
		loadMyFansIndex = 0;
		loadMyFansData();
	}

	private void loadMyFansData() {
		new Thread() {
			int serial = loadSerial;
			ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
			@Override
			public void run() {
				try {
					String result = "";
					if (isMine) {
						result = HttpConnect.doGet(LOAD_FANS_DATA_URL
								+ loadMyFansIndex);
					} else {
						result = HttpConnect.doGet(LOAD_FANS_DATA_URL
								+ loadMyFansIndex + "&account=" + account);
					}
					// Code 25 marks the end of the fans list and only stops the indicators.
					if (result.equals("[]")) {
						Message msg = new Message();
						msg.what = 25;
						handlerLoadData.sendMessage(msg);
					} else {
						Gson gson = new Gson();
						Type listType = new TypeToken<List<UserInfo>>() {
						}.getType();
						List<UserInfo> list = gson.fromJson(result, listType);
						for (UserInfo userInfo : list) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("item_iv_concern_01", userInfo.getImage_url());
							map.put("item_tv_concern_name", UnicodeUtil.unicodeToString(userInfo.getAccount()));
							map.put("item_tv_concern_age", userInfo.getAge());
							map.put("item_iv_concern_sex", UnicodeUtil.unicodeToString(userInfo.getSex()));
							map.put("item_tv_concern_tel", userInfo.getTelephone());
							map.put("item_iv_concern_vip", userInfo.getVip());
							rows.add(map);
						}
						Message msg = new Message();
						msg.what = 15;
						msg.arg1 = serial;
						msg.obj = rows;
						handlerLoadData.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 2;
					handlerLoadData.sendMessage(msg);
				}
			}
		}.start();
	}

	/************ 初始化收藏数据 ************/
	private void initChatData() {
		// Same reset order as initMyConcernData, for the collected-posts offset.
		loadSerial++;
		loadCollectDataIndex = 0;
		loadChatData();
	}
	/**
	 * 加载收藏的聊天
	 */
	private void loadChatData() {
		new Thread() {
			int serial = loadSerial;
			ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();

			@Override
			public void run() {
				try {
					String str = "";
					if (isMine) {
						str = HttpConnect
								.doGet(LOAD_COLLECTCHAT_DATA_URL+ loadCollectDataIndex);

					} else {
						str = HttpConnect
								.doGet(LOAD_OTHERCOLLECTCHAT_DATA_URL+ loadCollectDataIndex
										+ "&account=" + account);

					}

					// Code 22 marks the end of the collected posts and only stops the indicators.
					if (str.equals("[]")) {
						Message msg = new Message();
						msg.what = 22;
						handlerLoadData.sendMessage(msg);
					} else {
						Log.e("nimabi", "shouchang:"+str);
						Gson gson = new Gson();
						Type listType = new TypeToken<List<ForumInfo>>() {
						}.getType();
						List<ForumInfo> list = gson.fromJson(str, listType);
						for (ForumInfo forumInfo : list) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							// The id is stored as a string. Whole rows are later compared by
							// content in handlerLoadData's retainAll.
							map.put("id", forumInfo.getChat_id()+"");
							map.put("img", forumInfo.getImage_url());
							map.put("name", UnicodeUtil.unicodeToString(forumInfo.getAccount()));
							map.put("time", DateTimeUtils.timeSpace(forumInfo.getTime()));
							map.put("title", UnicodeUtil.unicodeToString(forumInfo.getTitle()));
							map.put("content", UnicodeUtil.unicodeToString(forumInfo.getContent()));
							map.put("item_forum_vip", forumInfo.getVip()+"");
							map.put("times", forumInfo.getVisitCount()+"");
							map.put("good_num",forumInfo.getGreatCount()+"");
							map.put("comment_num",forumInfo.getCommentCount()+"");
							map.put("photo_num",forumInfo.getImages().length+"");
							// A null image array throws here, and the catch reports the whole page
							// as failed with code 2.
							String[] photo=forumInfo.getImages();
							String photoStr="";
							for(int i=0;i<photo.length;i++){
								photoStr=photoStr+photo[i]+"|";
							}
							// Each path is followed by "|", and the count comes last. Example: two
							// images a.jpg and b.jpg give "a.jpg|b.jpg|2"; no images give "0".
							photoStr=photoStr+photo.length;
							map.put("photo", photoStr+"");
							// The length is prefixed with "0" as text, so two images give "02".
							map.put("len", "0"+photo.length);
							rows.add(map);
						}
						Message msg = new Message();
						msg.what = 12;
						msg.arg1 = serial;
						msg.obj = rows;
						handlerLoadData.sendMessage(msg);
					}

				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 2;
					handlerLoadData.sendMessage(msg);
				}
			}
		}.start();

	}

	/************ 初始化我的帖子数据 ************/
	private void initMyChatData() {
		// Same reset order as the other init methods, for the posts offset.
		loadSerial++;
		loadMyDataIndex = 0;
		loadMyChatData();
	}
	private void loadMyChatData() {
		new Thread() {
			int serial = loadSerial;
			ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
			@Override
			public void run() {
				try {
					String str = "";
					if (isMine) {
						// The own-profile URL already contains the signed-in account, fixed when
						// the activity was constructed.
						str = HttpConnect.doGet(LOAD_MYCHAT_DATA_URL
								+ loadMyDataIndex);

					} else {
						str = HttpConnect.doGet(LOAD_OTHERCHAT_DATA_URL
								+ loadMyDataIndex + "&account=" + account);
					}

					// Code 21 marks the end of the posts and only stops the indicators.
					if (str.equals("[]")) {
						Message msg = new Message();
						msg.what = 21;
						handlerLoadData.sendMessage(msg);
					} else {
						Gson gson = new Gson();
						Type listType = new TypeToken<List<ForumInfo>>() {
						}.getType();
						List<ForumInfo> list = gson.fromJson(str, listType);
						for (ForumInfo forumInfo : list) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("id", forumInfo.getChat_id()+"");
							map.put("img", forumInfo.getImage_url());
							map.put("name", UnicodeUtil.unicodeToString(forumInfo.getAccount()));
							map.put("time", DateTimeUtils.timeSpace(forumInfo.getTime()));
							map.put("title", UnicodeUtil.unicodeToString(forumInfo.getTitle()));
							map.put("content", UnicodeUtil.unicodeToString(forumInfo.getContent()));
							map.put("times", forumInfo.getVisitCount()+"");
							map.put("good_num",forumInfo.getGreatCount()+"");
							map.put("comment_num",forumInfo.getCommentCount()+"");
							map.put("item_forum_vip", forumInfo.getVip()+"");
							map.put("photo_num",forumInfo.getImages().length+"");
							String[] photo=forumInfo.getImages();
							String photoStr="";
							for(int i=0;i<photo.length;i++){
								photoStr=photoStr+photo[i]+"|";
							}
							photoStr=photoStr+photo.length;
							map.put("photo", photoStr+"");
							map.put("len", "0"+photo.length);
							rows.add(map);
						}
						Message msg = new Message();
						msg.what = 11;
						msg.arg1 = serial;
						msg.obj = rows;
						handlerLoadData.sendMessage(msg);
					}

				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 2;
					handlerLoadData.sendMessage(msg);
				}
			}
		}.start();

	}

	/**
	 * Both indicators are stopped because the caller does not track whether a pull-down refresh or
	 * a load-more triggered the request.
	 */
	private void onLoadFinish() {
		listView1.stopRefresh();
		listView1.stopLoadMore();
	}

	/************ 下拉刷新 ************/
	@Override
	public void onRefresh() {
		// tempList is cleared before each init call so the first page replaces the list instead of
		// being appended to old rows.
		if (shownList == 1) {

		} else if (shownList == 2) {
			// 发帖
			tempList.clear();
			initMyChatData();
		} else if (shownList == 3) {
			// 我的收藏
			tempList.clear();
			initChatData();
		} else if (shownList == 4) {
			// 我的关注
			tempList.clear();
			initMyConcernData();
		} else if (shownList == 5) {
			// 我的粉丝
			tempList.clear();
			initMyFansData();
		}
	}

	/************ 上拉加载更多 ************/
	@Override
	public void onLoadMore() {
		// The offset moves forward, but tempList is not cleared and loadSerial is not raised, so
		// the new page is accepted and appended. Example: posts offset 0 becomes 5 and the request
		// uses firstResult=5.
		if (shownList == 1) {

		} else if (shownList == 2) {
			// 发帖
			loadMyDataIndex += LOAD_COUNTS;
			loadMyChatData();
		} else if (shownList == 3) {
			// 我的收藏
			loadCollectDataIndex += LOAD_COUNTS;
			loadChatData();
		} else if (shownList == 4) {
			// 我的关注
			loadMyConcernIndex += LOAD_COUNTS;
			loadMyConcernData();
		} else if (shownList == 5) {
			// 我的粉丝
			loadMyFansIndex += LOAD_COUNTS;
			loadMyFansData();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order: read the extras, check the follow state, bind views, fill the header from
		// StaticData or a remote fetch, fetch the counts, create the lists, start the posts load,
		// then attach adapters and the tab click listeners.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_center);

		// 获取传递的数据
		Bundle bundle = this.getIntent().getExtras();
		// Both extras must be present: a null bundle or missing "isMine" throws here.
		String isString = bundle.getString("isMine");
		account = bundle.getString("account");
		
		if (isString.equals("0")) {
			isMine = true;
		} else {
			isMine = false;
		}
		// Sets isCare from a background thread: "0" means following, and every other reply means
		// not following. Failures leave the previous value.
		new Thread() {

			@Override
			public void run() {
				try {
					String str = HttpConnect.doGet(CHECK_CARE+account);
					Log.e("nimabi", "iscare"+isCare);
					if(str.equals("0")){
						isCare=true;
					}else if(str.equals("-1")){
						isCare=false;
					}else{
						isCare=false;
					}
				} catch (Exception e) {
				}
			}
		}.start();

		// The header is inflated without a parent and added to the list at addHeaderView, so its
		// child views are found through personalHeader, not the activity.
		personalHeader = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.personal_center_header, null);
		rl_person_title = (RelativeLayout) findViewById(R.id.rl_personal_title);
		up = (ImageView) findViewById(R.id.iv_personal_up);
		person_add_concern = (ImageView) findViewById(R.id.person_add_concern);
		iv_pc_viplogo=(ImageView) personalHeader.findViewById(R.id.iv_pc_viplogo);
		tv_pch_002=(TextView) personalHeader.findViewById(R.id.tv_pch_002);
		tv_pch_003=(TextView) personalHeader.findViewById(R.id.tv_pch_003);
		title_tv1 = (TextView) findViewById(R.id.title_tv1);
		tv_person_username = (TextView) personalHeader
				.findViewById(R.id.tv_person_username);
		tv_personal_concern_num = (TextView) personalHeader
				.findViewById(R.id.tv_personal_concern_num);
		tv_personal_fans_num = (TextView) personalHeader
				.findViewById(R.id.tv_personal_fans_num);
		listView1 = (XListView) findViewById(R.id.lv_person_content);
		person_back_img = (ImageView) findViewById(R.id.person_back_img);
		ly_person002 = (LinearLayout) personalHeader
				.findViewById(R.id.ly_person002);
		ly_person003 = (LinearLayout) personalHeader
				.findViewById(R.id.ly_person003);
		tv_person_name = (TextView) personalHeader
				.findViewById(R.id.tv_person_name);
		img_user = (RoundImageView) personalHeader.findViewById(R.id.img_person_center);
		// Own profile: the follow button is hidden, and the name, avatar and badge come from
		// StaticData without a request.
		if(isMine){
			person_add_concern.setVisibility(View.GONE);
			img_url = StaticData.user.getImage_url();
			urls = new String[] { img_url };
			tv_person_username.setText(UnicodeUtil.unicodeToString(StaticData.user.getAccount()));
			if(StaticData.vip==0){
				iv_pc_viplogo.setImageResource(R.drawable.reduction_champion);
			}else{
				iv_pc_viplogo.setImageResource(R.drawable.reduction_champion_gray);
				// Only the gray badge is tappable. It opens a dialog whose confirm action starts
				// OpenReductionActivity.
				iv_pc_viplogo.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						dialog = new DialogAlert(PersonalCenterActivity.this, true);
						dialog.setContent("开通会员", "开通会员即可点亮皇冠，享受更多优惠",
								"确定", "取消");
						dialog.setDialogCallback(
								new DialogAlert.Dialogconfirm() {

									@Override
									public void dialogdo() {
										startActivity(new Intent(getApplicationContext(), OpenReductionActivity.class));
									}
								}, 
								new DialogAlert.Dialogcancel() {
									@Override
									public void dialogCancel() {

									}
								});
						dialog.show();
					}
				});
			}
			try {
				// Avatar source order: the bitmap held in UserInfoLogoActivity.userLogoBm, then
				// the default icon when there is no image path, otherwise a Glide load from the
				// server path.
				if(UserInfoLogoActivity.userLogoBm !=null){
					img_user.setImageBitmap(UserInfoLogoActivity.userLogoBm);
				}else if(StaticData.user.getImage_url() == null || StaticData.user.getImage_url().equals("")){ 
					img_user.setImageResource(R.drawable.ic_launcher);
				}else{
					Glide.with(this).load("http://api.forum.example/servlet/"+StaticData.user.getImage_url())
						.centerCrop().placeholder(R.drawable.ic_launcher).crossFade().into(img_user);
				}
			} catch (Exception e) {
			}
		}else{
			person_add_concern.setVisibility(View.VISIBLE);
			// Another user's profile is fetched and packed into "account|vip|image" for handler
			// code 1002, which splits on "|".
			new Thread() {

				@Override
				public void run() {
					try {
						String str = HttpConnect.doGet(LOAD_OTHERINFO_URL+account);
						Log.e("nimabi", "sss:"+str);
						Gson gson = new Gson();
						UserInfo userInfo = gson.fromJson(str, UserInfo.class);
						Message message=new Message();
						message.what=1002;
						message.obj=userInfo.getAccount()+"|"+userInfo.getVip()+"|"+userInfo.getImage_url();
						handler.sendMessage(message);
						Log.e("nimabi", userInfo.getAccount()+"|"+userInfo.getVip()+"|"+userInfo.getImage_url());
					} catch (Exception e) {
						Log.e("nimabi", "error");
					}
				}
			}.start();
		}
		// Three requests run in sequence: follow and fan counts (1111 to handlerLoadData), post
		// count (1112) and collection count (1113) to handler. One try block covers all three, so
		// a failure skips the rest.
		new Thread() {

			@Override
			public void run() {
				try {
					String str;
					if(isMine){
						str = HttpConnect.doGet("http://api.forum.example/servlet/attentionAction_findPersonalAttention.action");
					} else{
						str = HttpConnect.doGet("http://api.forum.example/servlet/attentionAction_findPersonalAttention.action"+"?account="+account);
					}
					Gson gson = new Gson();
					Count count = gson.fromJson(str, Count.class);
					Log.e("nimabi", count.getReciv_count()+","+count.getSend_count());
					Message msg=new Message();
					msg.obj=count;
					msg.what=1111;
					handlerLoadData.sendMessage(msg);
					String string1;
					if(isMine){
						string1 = HttpConnect.doGet("http://api.forum.example/servlet/countUserChatAction.action");
					} else{
						string1 = HttpConnect.doGet("http://api.forum.example/servlet/countUserChatAction.action"+"?account="+account);
					}
					Log.e("nimabi", "string1"+string1);
					Message msg1=new Message();
					msg1.obj=string1;
					msg1.what=1112;
					handler.sendMessage(msg1);
					String string2;
					if(isMine){
						string2 = HttpConnect.doGet("http://api.forum.example/servlet/countChatSaveAction.action");
					} else{
						string2 = HttpConnect.doGet("http://api.forum.example/servlet/countChatSaveAction.action"+"?account="+account);
					}
					Message msg11=new Message();
					Log.e("nimabi", "string2"+string2);
					msg11.obj=string2;
					msg11.what=1113;
					handler.sendMessage(msg11);
				} catch (Exception e) {
				}
				
			}
		}.start();
		if(isMine){
			// For the own profile urls is rebuilt from StaticData. For another user it is set when
			// handler code 1002 arrives.
			urls = new String[] { StaticData.user.getImage_url() };
			Log.e("nimabi", "111");
		}else{
			Log.e("nimabi", "222");
		}
		img_user.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
					Intent intent = new Intent(PersonalCenterActivity.this, ImagePagerActivity.class);
					intent.putExtra("image_urls", urls);
					intent.putExtra("image_index", 0);
					startActivity(intent);
				}
		});

		up.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 置顶
				listView1.smoothScrollToPosition(1);

			}
		});

		// The lists exist before initMyChatData starts its thread. Its reply is handled on the
		// main thread only after onCreate returns, by which point adapter1 below is assigned.
		listMyChat = new ArrayList<HashMap<String, Object>>();
		listCollect = new ArrayList<HashMap<String, Object>>();
		list3 = new ArrayList<HashMap<String, Object>>();
		list4 = new ArrayList<HashMap<String, Object>>();
		tempList = new ArrayList<HashMap<String, Object>>();
		// The header is added before setAdapter, which older ListView versions require.
		listView1.addHeaderView(personalHeader);

		onListViewScroll1();
		tv_person_name.setText("全部帖子");
		shownList = 2;
		tempList.clear();
		listMyChat.clear();
		initMyChatData();

		onListViewScroll1();
		// Load-more is on for the post tabs and off for the follow and fan tabs.
		listView1.setPullLoadEnable(true);
		adapter1 = new ForumMassageAdapter(this, listMyChat);
		adapter1.notifyDataSetChanged();
		mHandler = new Handler();
		listView1.setAdapter(adapter1);
		listView1.setFocusable(false);
		listView1.setXListViewListener(this);
		title_tv1.setText("全部帖子");
		adapter3 = new ConcernListAdapter(this, list3);
		// 切换数据显示
		tv_personal_concern_num.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Each tab click sets shownList first, clears tempList and starts a fresh load,
				// then swaps the adapter. Rows reach the right list by message code, not by
				// shownList.
				tv_person_name.setText("我的关注");
				// 我的关注
				shownList = 4;
				tempList.clear();
				initMyConcernData();
				onListViewScroll();
				listView1.setPullLoadEnable(false);
				adapter3 = new ConcernListAdapter(PersonalCenterActivity.this,
						list3);
				mHandler = new Handler();
				listView1.setAdapter(adapter3);
				listView1.setFocusable(false);
				listView1.setXListViewListener(PersonalCenterActivity.this);
				title_tv1.setText("我的关注");
			}
		});
		tv_personal_fans_num.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				tv_person_name.setText("我的粉丝");
				// 我的粉丝
				shownList = 5;
				tempList.clear();
				initMyFansData();
				onListViewScroll();
				listView1.setPullLoadEnable(false);
				adapter3 = new ConcernListAdapter(PersonalCenterActivity.this,
						list4);
				mHandler = new Handler();
				listView1.setAdapter(adapter3);
				listView1.setFocusable(false);
				listView1.setXListViewListener(PersonalCenterActivity.this);
				title_tv1.setText("我的粉丝");
			}
		});
		ly_person002.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				shownList = 2;
				tv_person_name.setText("全部帖子");
				tempList.clear();
				initMyChatData();
				onListViewScroll();
				listView1.setPullLoadEnable(true);
				adapter1 = new ForumMassageAdapter(PersonalCenterActivity.this,
						listMyChat);
				mHandler = new Handler();
				listView1.setAdapter(adapter1);
				listView1.setFocusable(false);
				listView1.setXListViewListener(PersonalCenterActivity.this);
				title_tv1.setText("全部帖子");
			}
		});

		ly_person003.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 我的收藏
				shownList = 3;
				tv_person_name.setText("我的收藏");
				tempList.clear();
				initChatData();
				onListViewScroll();
				listView1.setPullLoadEnable(true);
				adapter1 = new ForumMassageAdapter(PersonalCenterActivity.this,
						listCollect);
				mHandler = new Handler();
				listView1.setAdapter(adapter1);
				listView1.setFocusable(false);
				listView1.setXListViewListener(PersonalCenterActivity.this);
				title_tv1.setText("我的收藏");
			}
		});

		person_back_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		// The dialog offered depends on isCare. Choosing the option with view id 0 sends the
		// request, whose reply updates isCare through handler only on "0"; the dialog is dismissed
		// either way.
		person_add_concern.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				try {
					if(isCare){
						dialog1 = new DialogSelect(PersonalCenterActivity.this,
								R.style.dialog_select,new DialogSelect.LeaveDialogListener() {
								@Override
								public void onClick(View view) {
									int viewId = view.getId();
									
										if (viewId== 0) {
											new Thread() {

												@Override
												public void run() {
													String string = HttpConnect.doGet(CENCEL_CARE+account);
													Log.e("nimabi", ""+string);
													Message message=new Message();
													message.what=10011;
													message.obj=string;
													handler.sendMessage(message);
													}
												}.start();
											}
										dialog1.cancel();
									}
								}, 
									"取消关注", new String[]{"取消关注"},
									-1);
									
					}else{
						dialog1 = new DialogSelect(PersonalCenterActivity.this,
								R.style.dialog_select,new DialogSelect.LeaveDialogListener() {
								@Override
								public void onClick(View view) {
									int viewId = view.getId();
									
										if (viewId== 0) {
											new Thread() {

												@Override
												public void run() {
													String string = HttpConnect.doGet(ADD_CARE+account);
													Log.e("nimabi", ""+string);
													Message message=new Message();
													message.what=10010;
													message.obj=string;
													handler.sendMessage(message);
													}
												}.start();
											}
										dialog1.cancel();
									}
								}, 
									"关注", new String[]{"关注用户"},
									-1);
					}
					dialog1.show();
				} catch (Exception e) {}
			}
		});
	}

	/**
	 * Once the first visible item is past 1, the title bar turns the theme color and shows its
	 * title; otherwise it goes translucent and the title is hidden.
	 */
	private void onListViewScroll1() {
		listView1.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				view.getScaleX();
				view.getScaleY();
				if (firstVisibleItem > 1) {
					title_tv1.setVisibility(View.VISIBLE);
					rl_person_title.setBackgroundColor(getResources().getColor(R.color.app_theme));
				} else {
					title_tv1.setVisibility(View.GONE);
					rl_person_title
							.setBackgroundColor(Color.parseColor("#11000000"));
				}
			}
		});
	}

	/**
	 * Same title-bar behavior as onListViewScroll1, plus the scroll-to-top button. Example:
	 * firstVisibleItem 3 with totalItemCount 10 shows it, while firstVisibleItem 2 hides it.
	 */
	private void onListViewScroll() {
		listView1.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				view.getScaleX();
				view.getScaleY();
				if (firstVisibleItem > 1) {
					title_tv1.setVisibility(View.VISIBLE);
					rl_person_title.setBackgroundColor(getResources().getColor(R.color.app_theme));
				} else {
					title_tv1.setVisibility(View.GONE);
					rl_person_title
							.setBackgroundColor(Color.parseColor("#11000000"));
				}
				if (totalItemCount > 3 && firstVisibleItem > 2) {
					up.setVisibility(View.VISIBLE);
				} else {
					up.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		
	    super.onResume();
	}

}
