/*
 * Shows one foster provider's detail screen, built from the launching intent's string extras, with
 * three panes (details, an order basket and paged comments) that are switched by toggling view
 * visibility. Worker threads make blocking HTTP GETs and post the results to handlerLoadData,
 * which updates views on the UI thread: codes 1 and 2 for comment pages, 101 and 102 for price
 * lists. The price lists are requested once in onCreate and handed to the order chooser, whose
 * result is appended to the static orders list, drawn as deletable rows and forwarded to checkout.
 * The comments tab must be opened before refresh or load-more run, because that click creates
 * list, tempList and adapter1.
 */
package com.dalvodor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalvodor.adapter.FosterageCommentAdapter;
import com.dalvodor.bean.FosterComment;
import com.dalvodor.bean.FosterageOrderBean;
import com.dalvodor.bean.PriceBean;
import com.dalvodor.data.AsyncBitmapLoader;
import com.dalvodor.data.HttpConnect;
import com.dalvodor.utils.UnicodeUtil;
import com.dalvodor.view.DialogAlert;
import com.dalvodor.view.RoundImageView;
import com.dalvodor.view.XListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FosterageInfoActivity extends Activity implements View.OnClickListener, XListView.IXListViewListener {
	/**
	 * Matches maxResult=5 in COMMENT_HOME_URL, so onLoadMore advances firstResult by exactly one
	 * page: 0, then 5, then 10.
	 */
	private static final int LOAD_COUNTS = 5;
	private Handler mHandler;
	private ImageView back;
	private TextView title;
	private TextView tv_fosterage_commentnum;
	/**
	 * Sizing works although IV_IDS is declared further down, because static fields are initialised
	 * when the class loads, before any instance field.
	 */
	private ImageView[] IvAddImage = new ImageView[IV_IDS.length];

	private FosterageInfo fosterageInfo;
	private TextView tv_fosterage_content;
	private TextView tv_fosterage_advantage;
	private TextView tv_fosterage_certification;
	private RelativeLayout ly_fosterageinfo_comment;
	private LinearLayout ly_fosterageinfo04;
	private LinearLayout layout1;
	private LinearLayout layout2;
	private LinearLayout layout3;
	private TextView tv_fosterageinfo_typename01;
	private TextView tv_fosterageinfo_price01;
	private TextView tv_fosterageinfo_typename02;
	private TextView tv_fosterageinfo_price02;
	private ImageView iv_fosterageinfo_add_info;
	private LinearLayout ll_fosteragelist;
	private LinearLayout ly_fosteragelist_tips;
	private Button btn_fosterage_shopping;

	private XListView listView1;
	private FosterageCommentAdapter adapter1;

	/**
	 * Offset of the next comment page, sent as firstResult; initData resets it to 0 and onLoadMore
	 * adds LOAD_COUNTS.
	 */
	private int loadDataIndex = 0;
	// counts the reloads from the first page, so a page of a load they supersede is dropped
	private int loadTimes = 0;

	/**
	 * Ends with "firstResult=" so loadData can append the offset directly, followed by the
	 * foster_id parameter.
	 */
	private static String COMMENT_HOME_URL = "http://www.petfoster.example/appServlet/findFosterPersonalOrderEvaluateAction.action?maxResult=5&firstResult=";
	private static String COMMENT_HOME_URL_NUM = "http://www.petfoster.example/appServlet/findFosterPersonalOrderEvaluateAction.action?";
	private static String PRICE_HOME_URL = "http://www.petfoster.example/appServlet/getFosterPersonalPriceAction.action";
	private static String OTHER_HOME_PRICE_URL = "http://www.petfoster.example/appServlet/getFosterPersonalOtherPriceAction.action";

	protected static String[] urls;
	private ArrayList<HashMap<String, Object>> list;
	private ArrayList<HashMap<String, Object>> tempList;

	private LinearLayout ly_fosterageinfo_content;

	private LinearLayout ly_fosterageinfo_fosteragelist;

	private DialogAlert dialog;

	/**
	 * Static, so it is shared by every instance of this screen; onCreate replaces it with an empty
	 * list so each opening starts with an empty basket.
	 */
	private static ArrayList<FosterageOrderBean> orders = new ArrayList<FosterageOrderBean>();

	/**
	 * Filled from the first entry of the message 102 reply and passed to the order chooser; it
	 * stays 0.00 and 0 until that reply parses.
	 */
	private static double otherPrice = 0.00;
	private static int otherPriceId = 0;
	private static int num = 1;

	/**
	 * Holds the full reply of message 101 and is handed whole to FosterageOrderChosenActivity as a
	 * serializable extra.
	 */
	private static ArrayList<PriceBean> priceBeans = new ArrayList<PriceBean>();

	private static ArrayList<PriceBean> otherPriceBeans = new ArrayList<PriceBean>();

	private LinearLayout llOrder;

	private LayoutInflater inflater;
	private RelativeLayout llOrderView;
	private OrderList orderList;
	private ImageView iv_fosterageinfo_type01;
	private AsyncBitmapLoader imgLoader;
	private static final int[] IV_IDS = { R.id.iv_pic_10, R.id.iv_pic_11, R.id.iv_pic_12, R.id.iv_pic_13 };
	private ScrollView sv_fosterageinfo02;

	private LinearLayout llPic;

	private ImageView iv_fosterageinfo_type02;

	/**
	 * Starts a reload from the first page; bumping loadTimes first makes handlerLoadData ignore
	 * any page still in flight from the previous load.
	 */
	private void initData() {
		loadDataIndex = 0;
		loadTimes++;
		loadData();
	}

	/**
	 * Fetches one page of comments starting at loadDataIndex, plus the unpaged list only to count
	 * it. The page's rows are collected on this worker thread and handed to handlerLoadData, which
	 * appends them to tempList on the UI thread unless a reload has begun since.
	 */
	private void loadData() {
		new Thread() {
			// Taken when the thread object is built on the caller's thread, so it records the load
			// this request belongs to rather than whatever loadTimes is when run() executes.
			int times = loadTimes;

			public void run() {
				try {
					String result = HttpConnect.doGet(COMMENT_HOME_URL + loadDataIndex + "&foster_id="
							+ fosterageInfo.fosterage_id);
					String result_num = HttpConnect.doGet(COMMENT_HOME_URL_NUM + "foster_id="
							+ fosterageInfo.fosterage_id);
					Gson gson = new Gson();
					Type type = new TypeToken<List<FosterComment>>() {
					}.getType();
					// The second, unpaged reply is parsed only for its size, which becomes the
					// count shown in the comments header.
					List<FosterComment> list = gson.fromJson(result_num, type);
					num = list.size();
					// An exact "[]" reply means no rows at this offset; it falls through to
					// message 2, which only stops the list's spinners, so loading past the end
					// ends quietly.
					if (!result.equals("[]")) {
						Gson gson1 = new Gson();
						Type types = new TypeToken<List<FosterComment>>() {
						}.getType();
						List<FosterComment> lists = gson1.fromJson(result, types);
						ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
						for (FosterComment fosterComment : lists) {
							HashMap<String, Object> hashMap = new HashMap<String, Object>();
							hashMap.put("item_comment_username",
									UnicodeUtil.unicodeToString(fosterComment.getAccount() + ""));
							hashMap.put("item_comment_userimg", fosterComment.getImage() + "");
							hashMap.put("item_comment_star_num", fosterComment.getStar() + "");
							hashMap.put("item_comment_time", fosterComment.getTime() + "");
							hashMap.put("item_comment_date", fosterComment.getEnddays() + "");
							hashMap.put("item_comment_type", fosterComment.getType() + "");
							hashMap.put("item_comment_big", fosterComment.getSize() + "");
							rows.add(hashMap);

						}
						// Rows are built here on the worker thread and only handed over; tempList
						// and the adapter are touched on the UI thread alone.
						Message message = new Message();
						message.what = 1;
						message.obj = rows;
						message.arg1 = times;
						handlerLoadData.sendMessage(message);
						return;
					}
					Message message = new Message();
					message.what = 2;
					handlerLoadData.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
					Message message = new Message();
					message.what = 2;
					handlerLoadData.sendMessage(message);
				}
			};
		}.start();
	}

	/**
	 * Created as a field of the activity, so it is tied to the UI thread's looper and every
	 * message below is handled there. Returning false lets the Handler's own handleMessage run
	 * too.
	 */
	private Handler handlerLoadData = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			int what = msg.what;
			// Only 101 and 102 read result; message 1 carries a page's rows and the load it
			// belongs to.
			String result = msg.obj + "";
			// A page tagged with an older loadTimes is dropped; for example, if a refresh raises
			// loadTimes from 1 to 2 while page 5 is loading, that page arrives with arg1 1 and is
			// discarded. Message 2 is not tagged and always stops the spinners.
			if (what == 1 && msg.arg1 == loadTimes) {
				tv_fosterage_commentnum.setText("评价(" + num + ")");
				tempList.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
				// adapter1 was built on this same list object, so it is emptied and refilled in
				// place from tempList, which holds every row gathered since the last reload,
				// instead of being replaced.
				list.removeAll(list);
				list.addAll(0, tempList);
				adapter1.notifyDataSetChanged();
				onLoadFinish();
			} else if (what == 2) {
				onLoadFinish();
			}
			// Expects at least two price types; with fewer, list.get(1) throws after the first
			// name is set, and the empty catch leaves priceBeans filled but the second slot's
			// views unchanged.
			if (what == 101) {
				try {
					Gson gson1 = new Gson();
					Type type1 = new TypeToken<List<PriceBean>>() {
					}.getType();
					List<PriceBean> list = gson1.fromJson(result, type1);
					priceBeans.clear();
					for (PriceBean priceBean : list) {
						priceBeans.add(priceBean);
					}
					// Server text goes through UnicodeUtil before display, as the comment
					// usernames do, and image paths are relative to the servlet base.
					tv_fosterageinfo_typename01.setText(UnicodeUtil.unicodeToString(list.get(0).getType()));
					tv_fosterageinfo_typename02.setText(UnicodeUtil.unicodeToString(list.get(1).getType()));
					tv_fosterageinfo_price01.setText(list.get(0).getPrice() + "元/天");
					tv_fosterageinfo_price02.setText(list.get(1).getPrice() + "元/天");
					Glide.with(FosterageInfoActivity.this).load("http://www.petfoster.example/appServlet/" + list.get(0).getImage())
							.centerCrop().placeholder(R.drawable.ic_launcher).crossFade().into(iv_fosterageinfo_type01);
					Glide.with(FosterageInfoActivity.this).load("http://www.petfoster.example/appServlet/" + list.get(1).getImage())
							.centerCrop().placeholder(R.drawable.ic_launcher).crossFade().into(iv_fosterageinfo_type02);
				} catch (Exception e) {
				}
			}
			// Arrives after message 101 because the worker sends it second on the same handler; if
			// the first request throws, this one is never made.
			if (what == 102) {
				try {
					Gson gson1 = new Gson();
					Type type1 = new TypeToken<List<PriceBean>>() {
					}.getType();
					List<PriceBean> list = gson1.fromJson(result, type1);
					otherPriceBeans.clear();
					for (PriceBean priceBean : list) {
						otherPriceBeans.add(priceBean);
					}
					// Only the first entry's price and id are kept for the order chooser; an empty
					// reply throws here and the previous values remain.
					otherPrice = list.get(0).getPrice();
					otherPriceId = list.get(0).getId();
				} catch (Exception e) {
				}
			}
			return false;
		}
	});

	/**
	 * Called for a page, for an empty page and on failure, so the list leaves both refresh and
	 * load-more states whichever one started the request.
	 */
	private void onLoadFinish() {
		listView1.stopRefresh();
		listView1.stopLoadMore();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onRefresh() {
		tempList.removeAll(tempList);
		initData();
	}

	@Override
	public void onLoadMore() {
		// Unlike initData this keeps loadTimes, so the next page is accepted and appended to
		// tempList after the rows already there.
		loadDataIndex += LOAD_COUNTS;
		loadData();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_fosterage_info);
		// Must run before the views are filled, since the title, texts, photo strip and price
		// request all read fosterageInfo.
		initActivityData();
		imgLoader = new AsyncBitmapLoader();
		back = (ImageView) findViewById(R.id.back_img);
		iv_fosterageinfo_type01 = (ImageView) findViewById(R.id.iv_fosterageinfo_type01);
		iv_fosterageinfo_type02 = (ImageView) findViewById(R.id.iv_fosterageinfo_type02);
		title = (TextView) findViewById(R.id.title_tv);
		ll_fosteragelist = (LinearLayout) findViewById(R.id.ll_fosteragelist);
		ly_fosteragelist_tips = (LinearLayout) findViewById(R.id.ly_fosteragelist_tips);
		tv_fosterage_content = (TextView) findViewById(R.id.tv_fosterage_content);
		tv_fosterage_commentnum = (TextView) findViewById(R.id.tv_fosterage_commentnum);
		tv_fosterage_advantage = (TextView) findViewById(R.id.tv_fosterage_advantage);
		tv_fosterageinfo_typename01 = (TextView) findViewById(R.id.tv_fosterageinfo_typename01);
		tv_fosterageinfo_price01 = (TextView) findViewById(R.id.tv_fosterageinfo_price01);
		tv_fosterageinfo_typename02 = (TextView) findViewById(R.id.tv_fosterageinfo_typename02);
		tv_fosterageinfo_price02 = (TextView) findViewById(R.id.tv_fosterageinfo_price02);
		tv_fosterage_certification = (TextView) findViewById(R.id.tv_fosterage_certification);
		iv_fosterageinfo_add_info = (ImageView) findViewById(R.id.iv_fosterageinfo_add_info);
		layout1 = (LinearLayout) findViewById(R.id.ly_fosterageinfo03);
		layout2 = (LinearLayout) findViewById(R.id.ly_fosterageinfo01);
		layout3 = (LinearLayout) findViewById(R.id.ly_fosterageinfo02);
		ly_fosterageinfo_comment = (RelativeLayout) findViewById(R.id.ly_fosterageinfo_comment);
		ly_fosterageinfo_content = (LinearLayout) findViewById(R.id.ly_fosterageinfo_content);
		ly_fosterageinfo_fosteragelist = (LinearLayout) findViewById(R.id.ly_fosterageinfo_fosteragelist);
		ly_fosterageinfo04 = (LinearLayout) findViewById(R.id.ly_fosterageinfo04);
		listView1 = (XListView) findViewById(R.id.list_fosterageinfo);
		btn_fosterage_shopping = (Button) findViewById(R.id.btn_fosterage_shopping);
		sv_fosterageinfo02 = (ScrollView) findViewById(R.id.sv_fosterageinfo02);
		llOrder = (LinearLayout) findViewById(R.id.ll_fosteragelist);
		llPic = (LinearLayout) findViewById(R.id.ll_pic1);
		inflater = LayoutInflater.from(this);
		// Looks up each of the four fixed thumbnail slots in IV_IDS order; the photo names fill
		// them by the same index.
		for (int i = 0; i < IvAddImage.length; i++) {
			IvAddImage[i] = (ImageView) findViewById(IV_IDS[i]);
		}

		back.setVisibility(View.VISIBLE);
		title.setText(fosterageInfo.fosterage_name + "的寄养店");
		tv_fosterage_content.setText(fosterageInfo.fosterage_content);
		tv_fosterage_advantage.setText(fosterageInfo.fosterage_advantage);
		// Certification "0" shows the signed-agreement text; any other value shows the
		// under-review text.
		if (fosterageInfo.fosterage_certification.equals("0")) {
			tv_fosterage_certification.setText("已签署安宠宠物寄养安全协议");
		} else {
			tv_fosterage_certification.setText("正在审核");
		}
		// The pipe is escaped because split takes a regular expression. Each name fills one of the
		// IV_IDS slots in order, so photo is expected to hold at most four entries; the catch
		// below ends the loop at the first index with no slot. The last entry is the count.
		final String[] imgArr = fosterageInfo.photo.split("\\|");
		// For example "a.jpg|b.jpg|2" splits into three parts, so imgSize is 2 and only the first
		// two names become thumbnails and URLs.
		int imgSize = imgArr.length - 1;
		if (imgSize > 0) {
			try {
				llPic.setVisibility(View.VISIBLE);
				// Static and shared; every thumbnail's click passes this whole array with its own
				// index to ImagePagerActivity.
				urls = new String[imgSize];
				for (int i = 0; i < imgSize; i++) {
					urls[i] = "http://www.petfoster.example/appServlet/" + imgArr[i];
				}
				for (int i = 0; i < imgSize; i++) {
					final int imageIndex = i;
					Glide.with(FosterageInfoActivity.this).load("http://www.petfoster.example/appServlet/" + imgArr[i]).centerCrop()
							.placeholder(R.drawable.icon_loading_default).crossFade().into(IvAddImage[i]);
					imgArr[i].replace("_sm", "");
					// imageIndex is a final copy of i, so each listener opens the pager at its own
					// picture rather than at the loop's final value.
					IvAddImage[i].setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(FosterageInfoActivity.this, ImagePagerActivity.class);
							intent.putExtra("image_urls", urls);
							intent.putExtra("image_index", imageIndex);
							startActivity(intent);
						}
					});
				}
			} catch (Exception e) {
			}
		}

		orders = new ArrayList<FosterageOrderBean>();
		back.setOnClickListener(this);
		layout1.setOnClickListener(this);
		layout2.setOnClickListener(this);
		layout3.setOnClickListener(this);
		ly_fosterageinfo04.setOnClickListener(this);
		btn_fosterage_shopping.setOnClickListener(this);
		iv_fosterageinfo_add_info.setOnClickListener(this);
		// Price lists are fetched once here, not when a tab opens; "home" asks for fosterType=0
		// and "shop" for fosterType=1, while any other types value makes no request, leaving the
		// price views and beans empty.
		new Thread(new Runnable() {

			@Override
			public void run() {

				if (fosterageInfo.types.equals("home")) {
					try {
						String result = HttpConnect.doGet(PRICE_HOME_URL + "?fosterType=0");
						Message message = new Message();
						message.what = 101;
						message.obj = result;
						handlerLoadData.sendMessage(message);
						String result1 = HttpConnect.doGet(OTHER_HOME_PRICE_URL + "?fosterType=0");
						Message message1 = new Message();
						message1.what = 102;
						message1.obj = result1;
						handlerLoadData.sendMessage(message1);
					} catch (Exception e) {
					}
				} else if (fosterageInfo.types.equals("shop")) {
					try {
						String result = HttpConnect.doGet(PRICE_HOME_URL + "?fosterType=1");
						Message message = new Message();
						message.what = 101;
						message.obj = result;
						handlerLoadData.sendMessage(message);

						String result1 = HttpConnect.doGet(OTHER_HOME_PRICE_URL + "?fosterType=1");
						Message message1 = new Message();
						message1.what = 102;
						message1.obj = result1;
						handlerLoadData.sendMessage(message1);
					} catch (Exception e) {
					}
				}
			}
		}).start();
	}

	/**
	 * Expects the launching intent to carry all of these string extras; a missing key leaves its
	 * field null.
	 */
	private void initActivityData() {
		fosterageInfo = new FosterageInfo();
		Bundle bundle = getIntent().getExtras();
		fosterageInfo.fosterage_id = bundle.getString("fosterage_id");
		fosterageInfo.fosterage_name = bundle.getString("fosterage_name");
		fosterageInfo.fosterage_content = bundle.getString("fosterage_content");
		fosterageInfo.fosterage_advantage = bundle.getString("fosterage_advantage");
		fosterageInfo.fosterage_certification = bundle.getString("fosterage_certification");
		fosterageInfo.fosterage_status = bundle.getString("fosterage_status");
		fosterageInfo.photo = bundle.getString("photo");
		fosterageInfo.len = bundle.getString("len");
		fosterageInfo.types = bundle.getString("types");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Details tab: shows the description pane and hides the comments, the basket, the add
		// button and the checkout button.
		case R.id.ly_fosterageinfo03:
			ly_fosterageinfo_content.setVisibility(View.VISIBLE);
			ly_fosterageinfo_comment.setVisibility(View.GONE);
			ly_fosterageinfo_fosteragelist.setVisibility(View.GONE);
			iv_fosterageinfo_add_info.setVisibility(View.GONE);
			btn_fosterage_shopping.setVisibility(View.GONE);
			break;
		case R.id.ly_fosterageinfo01:
			ly_fosterageinfo_content.setVisibility(View.GONE);
			ly_fosterageinfo_fosteragelist.setVisibility(View.VISIBLE);
			ly_fosterageinfo_comment.setVisibility(View.GONE);
			iv_fosterageinfo_add_info.setVisibility(View.VISIBLE);
			sv_fosterageinfo02.setVisibility(View.VISIBLE);
			ly_fosterageinfo_comment.setVisibility(View.GONE);
			btn_fosterage_shopping.setVisibility(View.VISIBLE);
			break;
		// Comments tab: every opening builds fresh lists and a new adapter and calls initData,
		// whose loadTimes bump discards any page from an earlier opening. The adapter is attached
		// after initData starts the request, which works because the reply can only be handled
		// once this click handler returns.
		case R.id.ly_fosterageinfo02:
			list = new ArrayList<HashMap<String, Object>>();
			tempList = new ArrayList<HashMap<String, Object>>();
			initData();
			listView1.setPullLoadEnable(true);
			adapter1 = new FosterageCommentAdapter(FosterageInfoActivity.this, list);
			listView1.setAdapter(adapter1);
			listView1.setXListViewListener(FosterageInfoActivity.this);
			listView1.setFocusable(false);
			mHandler = new Handler();
			ly_fosterageinfo_content.setVisibility(View.GONE);
			ly_fosterageinfo_fosteragelist.setVisibility(View.GONE);
			ly_fosterageinfo_comment.setVisibility(View.VISIBLE);
			iv_fosterageinfo_add_info.setVisibility(View.GONE);
			sv_fosterageinfo02.setVisibility(View.GONE);
			ly_fosterageinfo_comment.setVisibility(View.VISIBLE);
			btn_fosterage_shopping.setVisibility(View.GONE);
			break;
		case R.id.ly_fosterageinfo04:
			showShare();
			break;
		case R.id.btn_fosterage_shopping:
			// Checkout needs at least one order; each order goes in its own key, so two orders
			// travel as size 2 with "order0" and "order1".
			if (orders.size() > 0) {
				Intent intent = new Intent(this, EnterAllOrderActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("size", orders.size());
				bundle.putString("fosterage_name", fosterageInfo.fosterage_name);
				bundle.putString("foster_id", fosterageInfo.fosterage_id);
				bundle.putString("types", fosterageInfo.types);
				for (int i = 0; i < orders.size(); i++) {
					bundle.putSerializable("order" + i, orders.get(i));
				}
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				Toast.makeText(FosterageInfoActivity.this, "您还没添加寄养订单哦！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.iv_fosterageinfo_add_info:
			iv_fosterageinfo_add_info.setVisibility(View.VISIBLE);
			// Status "0" opens the chooser with the loaded prices and expects its result in
			// onActivityResult; "-1" and "1" only show a toast, and any other status does nothing.
			if (fosterageInfo.fosterage_status.equals("0")) {
				Intent intent = new Intent(this, FosterageOrderChosenActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("priceBeans", priceBeans);
				bundle.putDouble("otherPrice", otherPrice);
				bundle.putInt("otherPriceId", otherPriceId);
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);
			} else if (fosterageInfo.fosterage_status.equals("-1")) {
				Toast.makeText(FosterageInfoActivity.this, "寄养方离线，暂不接单", Toast.LENGTH_SHORT).show();
			} else if (fosterageInfo.fosterage_status.equals("1")) {
				Toast.makeText(FosterageInfoActivity.this, "寄养方正在处理订单", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.back_img:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on the result code only; any result other than RESULT_OK, such as backing out
		// of the chooser, leaves the basket unchanged.
		switch (resultCode) {
		case RESULT_OK:
			FosterageOrderBean fosterageOrderBean = (FosterageOrderBean) data.getExtras().getSerializable(
					"fosteragebean");
			orders.add(fosterageOrderBean);
			// The whole basket is redrawn from orders rather than appending one row, so the rows
			// always match the list's indices.
			llOrder.removeAllViews();
			if (orders.size() == 0) {
				ly_fosteragelist_tips.setVisibility(View.VISIBLE);
			} else {
				ly_fosteragelist_tips.setVisibility(View.GONE);
			}
			addOrderView(orders);
			break;
		default:
			break;
		}
	}

	/**
	 * Inflates one row per order; each delete button captures its row's index into orders.
	 */
	private void addOrderView(ArrayList<FosterageOrderBean> fosterageOrderBeans) {
		for (int i = 0; i < fosterageOrderBeans.size(); i++) {
			final int index = i;
			llOrderView = (RelativeLayout) inflater.inflate(R.layout.fosterage_shopping_item, null);
			orderList = new OrderList();
			orderList.ivUserLogo = (RoundImageView) llOrderView.findViewById(R.id.iv_fs);
			orderList.name = (TextView) llOrderView.findViewById(R.id.tv_fs_name);
			orderList.type = (TextView) llOrderView.findViewById(R.id.tv_fs_type);
			orderList.price = (TextView) llOrderView.findViewById(R.id.tv_fs_price);
			orderList.iv_fs_delect = (ImageView) llOrderView.findViewById(R.id.iv_fs_delect);
			orderList.name.setText(fosterageInfo.fosterage_name);
			orderList.type.setText(fosterageOrderBeans.get(i).getType() + "");
			orderList.price.setText("￥" + fosterageOrderBeans.get(i).getForecastcost());
			// Deletion waits for the dialog's confirm callback; cancelling does nothing.
			orderList.iv_fs_delect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog = new DialogAlert(FosterageInfoActivity.this, true);
					dialog.setContent("删除", "是否删除此订单", "确定", "取消");
					dialog.setDialogCallback(new DialogAlert.Dialogconfirm() {

						@Override
						public void dialogdo() {
							// After removal the rows are rebuilt, so captured indices renumber:
							// with three orders, deleting index 1 leaves two rows bound to 0 and
							// 1.
							orders.remove(index);
							llOrder.removeAllViews();
							addOrderView(orders);
						}
					}, new DialogAlert.Dialogcancel() {

						@Override
						public void dialogCancel() {
						}

					});
					dialog.show();
				}
			});
			llOrder.addView(llOrderView);
		}
	}

	/**
	 * Holds the views of the row being built in addOrderView; the field is overwritten for each
	 * row.
	 */
	private class OrderList {
		public RoundImageView ivUserLogo;
		public TextView name;
		public TextView type;
		public TextView price;
		public ImageView iv_fs_delect;
	}

	/**
	 * Plain holder for the strings read from the intent extras; all values, including the status
	 * and certification codes, stay as strings.
	 */
	private class FosterageInfo {
		public String fosterage_id;
		public String fosterage_name;
		public String fosterage_content;
		public String fosterage_advantage;
		public String fosterage_certification;
		public String fosterage_status;
		public String len;
		public String photo;
		public String types;
	}

	/**
	 * The share SDK is initialised before the share sheet is built; the title and comment use the
	 * provider's name, the text and site use its description, and the links and image are fixed.
	 */
	private void showShare() {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		oks.setTitle(fosterageInfo.fosterage_name);
		oks.setTitleUrl("http://www.petfoster.example/m/");
		oks.setText(fosterageInfo.fosterage_content);
		oks.setUrl("http://www.petfoster.example/m/");
		oks.setComment(fosterageInfo.fosterage_name);
		oks.setSite(fosterageInfo.fosterage_content);
		oks.setSiteUrl("http://www.petfoster.example/m/");

		oks.setImageUrl("http://www.petfoster.example/img/app_for_share.png");
		// 启动分享GUI
		oks.show(this);
	}
}
