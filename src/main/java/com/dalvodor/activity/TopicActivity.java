/*
 * Shows a pull-to-refresh, load-more list of topic discussions fetched five at a time from a
 * server, under a header with hot and own topics and a topic search box. loadData runs each
 * request on a new thread, turns the JSON into row maps and posts them to handlerLoadData. On the
 * main thread the handler merges them into tempList, copies that into the list the adapter wraps,
 * and stops the list's spinners. onRefresh and onLoadMore move the offset loadDataIndex and
 * refreshCount before each load, and the handler uses both to drop stale pages and to re-ask
 * failed ones. Search replies come through the same handler and open TopicInfoActivity.
 */
package com.dalvodor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalvodor.adapter.TopicListAdapter;
import com.dalvodor.bean.HotTopic;
import com.dalvodor.bean.TopicInfo;
import com.dalvodor.data.AsyncBitmapLoader;
import com.dalvodor.data.HttpConnect;
import com.dalvodor.utils.UnicodeUtil;
import com.dalvodor.view.XListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Registers itself as the XListView listener in onCreate, so onRefresh and onLoadMore are its two
 * entry points for loading.
 */
public class TopicActivity extends Activity implements XListView.IXListViewListener{
	private Handler mHandler;
	private ArrayList<HashMap<String,Object>> list;//装载从JSON数据解析的数据
	private ArrayList<HashMap<String,Object>> tempList;//装载从JSON数据解析的临时数据
	private XListView listView1;
	private TextView title;
	private ImageView back;
	private ImageView up;
	private ImageView right;
	/**
	 * Offset of the last page asked for: 0 after a refresh, raised by LOAD_COUNTS on each
	 * load-more, and lowered again when that page fails.
	 */
	private int loadDataIndex=0;
	// Raised by each refresh: the rows of a load started before it are dropped.
	private int refreshCount=0;
	/**
	 * Wraps the same list object for the whole life of the activity, so the handler changes list
	 * in place instead of assigning a new one.
	 */
	private TopicListAdapter adapter1;
	private LinearLayout hot_ly01,hot_ly02,hot_ly03,hot_topLayout;  
	/**
	 *  图片异步加载器
	 */
	private AsyncBitmapLoader asyncBitmapLoader = new AsyncBitmapLoader(); 
	private TextView tv_top011,tv_top012,tv_top031;
	private String hot_title="",myTitle1="",myTitle2="";
	/**
	 * Filled from the starting intent in onCreate; the header's three topic rows read hotTopic
	 * item 0 and myTopic items 0 and 1.
	 */
	private List<HotTopic> myTopic=new ArrayList<HotTopic>();
	private List<HotTopic> hotTopic=new ArrayList<HotTopic>();
	private EditText et_topic_search;
	private ImageView ivTopicSearch;
	/**
	 * The search text is appended after title= once converted by UnicodeUtil.stringToUnicode.
	 */
	private static final String SEARCH_TOPIC="http://topics.example/servlet/searchTopicAction.action?title=";
	@Override
	public void onResume() {
		super.onResume();
	}
	//初始化数据
	private void initData(){
		// Starts over from the first page; onRefresh bumps refreshCount before calling this, so
		// earlier loads get dropped.
		loadDataIndex=0;
		loadData();
	}
	//从服务器获取数据
	private void loadData(){
		// Both values are read here on the calling thread, so later refreshes or load-mores change
		// neither what this thread requests nor how its reply is matched.
		final int refreshNo=refreshCount,index=loadDataIndex;
		Thread thread=new Thread(){
			public void run() {
				try {
					// The offset is the one loadDataIndex had when this load was asked for.
					String url=LOAD_DATA_URL+index;
					//调用doGet(url)发送HTTP请求，获得JSON数据
					String result=HttpConnect.doGet(url);
					// A literal [] reply means no rows at this offset: code 2 goes out without
					// obj, so the offset is kept and the next load-more moves past it. A null
					// result throws here and ends in the catch with this offset.
					if(!result.equals("[]")){
						//解析后的数据
						Gson gson = new Gson();
						Type type= new TypeToken<List<TopicInfo>>(){}.getType();
						// Each TopicInfo becomes one map keyed by item_ names, with numbers turned
						// into strings by appending an empty string.
						List<TopicInfo> infos=gson.fromJson(result,type);
						ArrayList<HashMap<String,Object>> rows=new ArrayList<HashMap<String,Object>>();
						for (TopicInfo info : infos) {
							//数据装载器
							HashMap<String,Object> map = new HashMap<String, Object>();  
							//将得到的数据封装到Hashmap中（与对应的xml布局匹配）
							map.put("item_topic_id", info.getId()+"");
							map.put("item_topic_user_img", info.getImage_url());
							map.put("item_topic_type", info.getTime());
							map.put("item_topic_place", UnicodeUtil.unicodeToString(info.getPlace()));
							map.put("item_topic_user_name", info.getAccount());
							map.put("item_topic_time", info.getTime());
							map.put("item_topic_title", UnicodeUtil.unicodeToString(info.getTitle()));
							map.put("item_topic_content", UnicodeUtil.unicodeToString(info.getContent()));
							map.put("item_topic_times", info.getVisit()+"");
							map.put("item_topic_good_num", info.getCare()+"");
							map.put("item_topic_comment_num", info.getComment()+"");
							map.put("item_topic_vip", info.getVip()+"");
							// photo joins every image URL with | and ends with the count, so
							// images {a, b} give "a|b|2", photo_num "2" and len "02"; a null image
							// array throws and drops the whole page through the catch.
							map.put("photo_num",""+ info.getImages().length);
							String[] s= info.getImages();
							String str="";
							for(int k=0;k<s.length;k++){
								str+=s[k]+"|";
							}
							str+=s.length;
							map.put("photo",""+str);
							map.put("len", "0"+s.length);
							//数据加载到存放数据的集合
							rows.add(map);
						}
						//消息投递到handler中，让handler更新UI
						Message msg=new Message();
						// Codes on handlerLoadData: 1 new data (rows in obj, arg1 the refresh
						// count), 2 empty or failed load (obj the failed offset), 3 search reply in obj.
						msg.what=1;
						msg.obj=rows;
						msg.arg1=refreshNo;
						handlerLoadData.sendMessage(msg);
					}
					else{
						Message msg=new Message();
						msg.what=2;
						handlerLoadData.sendMessage(msg);
					}
				} catch (Exception e) {
					// Any failure in the request or the parsing also ends in code 2, and the rows
					// of this page are dropped.
					e.printStackTrace();
					Message msg=new Message();
					msg.what=2;
					msg.obj=index;
					msg.arg1=refreshNo;
					handlerLoadData.sendMessage(msg);
				}
			}
		};
		thread.start();
	}
	//与子线程同步结束加载
	private Handler handlerLoadData=new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Runs on the main thread, since the handler is built while the activity is
			// constructed, so its changes never race with onRefresh or onLoadMore. On code 2, for
			// example: after two load-mores loadDataIndex is 10; if page 10 fails it drops to 5
			// and the next load-more asks 10 again. A failure of page 5 reported after 10 was
			// asked, or of page 0, leaves it alone.
			int what=msg.what;
			if(what==1){
				// Rows from a load begun before the latest refresh are ignored, leaving list and
				// the spinners as they are.
				if(msg.arg1!=refreshCount)
					return false;
				// tempList holds every page fetched since the last refresh. The shown list is
				// replaced with it as a whole, not appended to, so after pages at 0 and 5 it shows
				// up to 10 rows. Only this thread touches tempList.
				tempList.addAll((ArrayList<HashMap<String,Object>>) msg.obj);
				// list is emptied and refilled in place so the adapter, which holds this same
				// object, sees the new rows.
				list.removeAll(list);
				list.addAll(0, tempList);
				//通知adapter数据有变化了
				adapter1.notifyDataSetChanged(); 
				//加载的UI更新，有的需同步更新UI
				onLoadFinish();
			}else if(what==2){
				// A failed page is asked again by the next load-more, if it is the last one asked
				// for since the latest refresh.
				if(msg.obj!=null&&msg.arg1==refreshCount&&(Integer)msg.obj==loadDataIndex&&loadDataIndex>0)
					loadDataIndex-=LOAD_COUNTS;
				//加载的UI更新，有的需同步更新UI
				onLoadFinish();
			}
			else if(what==3){
				// A reply of "-98" shows the topic-not-found toast. Any other reply is parsed as
				// one HotTopic, and its fields go as strings into the bundle TopicInfoActivity is
				// started with. A reply that fails to parse shows the log-in-again toast instead.
				if(msg.obj.equals("-98"))
					Toast.makeText(TopicActivity.this, "不存在此话题", Toast.LENGTH_SHORT).show();
				else{
					try {
						Bundle bundle=new Bundle();
						Gson gson =new Gson();
						HotTopic hotTopic=gson.fromJson(msg.obj.toString(), HotTopic.class);
						bundle.putString("topic_id", hotTopic.getId()+"");
						bundle.putString("topic_img", hotTopic.getImage_url()+"");
						bundle.putString("topic_title", hotTopic.getTitle());
						bundle.putString("topic_visit", hotTopic.getVisit()+"");
						bundle.putString("topic_discuss", hotTopic.getDiscuss()+"");
						bundle.putString("topic_care",hotTopic.getCare()+"");
						bundle.putString("topic_detail", hotTopic.getDetail()+"");
						Intent intent = new Intent(TopicActivity.this, TopicInfoActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
					} catch (Exception e) {
						Toast.makeText(TopicActivity.this, "请重新登录", Toast.LENGTH_SHORT).show();

					}
				}
			}
			return false;
		}
	});
	//关停当前加载，同步UI
	private void onLoadFinish(){
		// Called after every reply that is not stale, successful or not, so both the pull-down and
		// pull-up spinners stop, whichever one started the load.
		listView1.stopRefresh();
		listView1.stopLoadMore();
	}
	//下拉刷新
	@Override
	public void onRefresh() {
		// Clears the stored pages and bumps refreshCount before reloading, so replies of loads
		// already in flight fail the refresh check in handlerLoadData.
		tempList.removeAll(tempList);
		refreshCount++;
		initData();
	}
	//上拉加载
	@Override
	public void onLoadMore() {
		// Moves the offset first, so the load asks for the next five rows, e.g. offset 0 becomes
		// 5.
		loadDataIndex+=LOAD_COUNTS;
		loadData();
	}
	/**
	 * Expects msg.what to be the id of an ImageView in this activity's layout and msg.obj a
	 * Bitmap. A null bitmap leaves the view unchanged, and a missing view or wrong type is caught
	 * and only logged.
	 */
	private Handler downloadImgHandler=new Handler(new Handler.Callback() {
		private ImageView iv;

		@Override
		public boolean handleMessage(Message msg) {
			try{
				iv = (ImageView) findViewById(msg.what);  
				Bitmap bm = (Bitmap)msg.obj;  
				if(bm!=null){  
				   	iv.setImageBitmap(bm);
				}  
			} catch(Exception e){  
				e.printStackTrace();  
			}  
			return false;
		}
	});
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic);
		
		// The starting intent must carry extras: the three titles fill the header and the two
		// lists back its topic rows.
		Bundle bundle=getIntent().getExtras();
		hot_title=bundle.getString("hot_title");
		myTitle1=bundle.getString("myTitle1");
		myTitle2=bundle.getString("myTitle2");
		myTopic=(List<HotTopic>) bundle.getSerializable("myTopic");
		hotTopic=(List<HotTopic>) bundle.getSerializable("hotTopic");
		
		listView1 = (XListView) findViewById(R.id.list_top);
		up=(ImageView)findViewById(R.id.iv_topic_up);
		listView1.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The go-to-top arrow appears once the list has more than three items and its
				// first visible position is past 2.
				if(totalItemCount>3&&firstVisibleItem>2)
					up.setVisibility(View.VISIBLE);
				else
					up.setVisibility(View.GONE);
			}
		});
		up.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				listView1.smoothScrollToPosition(1);
			}
		});
		// This header holds the three topic rows and the search box and is added to the list
		// below.
		LinearLayout ll=(LinearLayout) getLayoutInflater().inflate(R.layout.topic_header, null);
		tv_top011=(TextView) ll.findViewById(R.id.tv_top011);
		tv_top012=(TextView) ll.findViewById(R.id.tv_top012);
		tv_top031=(TextView) ll.findViewById(R.id.tv_top031);
		et_topic_search=(EditText) ll.findViewById(R.id.et_topic_search);
		tv_top011.setText("#"+hot_title+"#");
		tv_top012.setText("#"+myTitle1+"#");
		tv_top031.setText("#"+myTitle2+"#");
		ivTopicSearch=(ImageView) ll.findViewById(R.id.iv_topic_search);
		ivTopicSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				searchTopic();
				
			}
		});
		// Both lists must exist before initData, since the handler fills them when the first reply
		// arrives. That reply is handled only after onCreate returns, by which time adapter1 is
		// set.
		list = new ArrayList<HashMap<String,Object>>();
		tempList=new ArrayList<HashMap<String,Object>>();
		initData();
		listView1.setPullLoadEnable(true);//启用上拉加载功能
		adapter1 = new TopicListAdapter(TopicActivity.this, list);
		listView1.addHeaderView(ll);
		listView1.setAdapter(adapter1);
		listView1.setXListViewListener(TopicActivity.this);
		mHandler = new Handler();
		listView1.setFocusable(false);
	    hot_topLayout = (LinearLayout) ll.findViewById(R.id.ly_top032);
	    hot_ly01 = (LinearLayout) ll.findViewById(R.id.ly_top011);
	    hot_ly02 = (LinearLayout) ll.findViewById(R.id.ly_top012);
	    hot_ly03 = (LinearLayout) ll.findViewById(R.id.ly_top031);

		back=(ImageView)findViewById(R.id.back_img);
		title=(TextView)findViewById(R.id.title_tv);
		right=(ImageView)findViewById(R.id.right_img);
		right.setVisibility(View.VISIBLE);
		right.setImageResource(R.drawable.editor);
		title.setText("话题");
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();			
			}
		});
		right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Bundle bundle=new Bundle();
				Intent intent=new Intent(TopicActivity.this,ReleaseContentActivity.class);
				bundle.putString("message_type", "1");
				intent.putExtras(bundle);
				startActivity(intent);
	            
			}
		});
	   hot_topLayout.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			startActivity(new Intent(TopicActivity.this, HotTopicActivity.class));
		}
	});
	   // Each topic row opens TopicInfoActivity for one item; if its list is null or too short,
	   // the exception is caught and the log-in-again toast is shown.
	   hot_ly01.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {

				try {
					Bundle bundle=new Bundle();
					bundle.putString("topic_id", hotTopic.get(0).getId()+"");
					bundle.putString("topic_title", hotTopic.get(0).getTitle());
					bundle.putString("topic_visit", hotTopic.get(0).getVisit()+"");
					bundle.putString("topic_discuss", hotTopic.get(0).getDiscuss()+"");
					bundle.putString("topic_img", hotTopic.get(0).getImage_url()+"");
					bundle.putString("topic_care", hotTopic.get(0).getCare()+"");
					bundle.putString("topic_detail", hotTopic.get(0).getDetail());
					Intent intent = new Intent(TopicActivity.this, TopicInfoActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(TopicActivity.this, "请重新登录",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		hot_ly02.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				try {
					Bundle bundle=new Bundle();
					bundle.putString("topic_id", myTopic.get(0).getId()+"");
					bundle.putString("topic_title", myTopic.get(0).getTitle());
					bundle.putString("topic_visit", myTopic.get(0).getVisit()+"");
					bundle.putString("topic_discuss", myTopic.get(0).getDiscuss()+"");
					bundle.putString("topic_img", myTopic.get(0).getImage_url()+"");
					bundle.putString("topic_care", myTopic.get(0).getCare()+"");
					bundle.putString("topic_detail", myTopic.get(0).getDetail());
					Intent intent = new Intent(TopicActivity.this, TopicInfoActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(TopicActivity.this, "请重新登录",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		hot_ly03.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				try {
					Bundle bundle=new Bundle();
					bundle.putString("topic_id", myTopic.get(1).getId()+"");
					bundle.putString("topic_title", myTopic.get(1).getTitle());
					bundle.putString("topic_visit", myTopic.get(1).getVisit()+"");
					bundle.putString("topic_discuss", myTopic.get(1).getDiscuss()+"");
					bundle.putString("topic_img", myTopic.get(1).getImage_url()+"");
					bundle.putString("topic_care", myTopic.get(1).getCare()+"");
					bundle.putString("topic_detail", myTopic.get(1).getDetail());
					Intent intent = new Intent(TopicActivity.this, TopicInfoActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(TopicActivity.this, "请重新登录",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
		/**
		 * 话题搜索
		 */
	private void searchTopic(){
		try {							
			Thread thread=new Thread(){
				@Override
				public void run() {
					// The query is read from the header's search box inside run and encoded before
					// being appended; the raw reply, even null, goes to handlerLoadData as code 3.
					String url=SEARCH_TOPIC+UnicodeUtil.stringToUnicode(et_topic_search.getText().toString());
						//调用doGet(url)发送HTTP请求，获得JSON数据
						String result=HttpConnect.doGet(url);
							Message msg = handlerLoadData.obtainMessage();
							msg.what=3;
							msg.obj=result;
							handlerLoadData.sendMessage(msg);				
				}
			};
			thread.start();
		} catch (Exception e) {}
	}
	private static final int LOAD_COUNTS=5;//每次加载数据的个数
	/**
	 * With LOAD_COUNTS 5 and offset 10 the URL ends in maxResult=5&firstResult=10, asking for five
	 * rows starting at row 10.
	 */
	private static final String LOAD_DATA_URL="http://topics.example/servlet/findCareTopicDiscussAction.action?maxResult="
			+LOAD_COUNTS+"&firstResult=";//加载数据的URL


}
