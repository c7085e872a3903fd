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
import com.dalvodor.adapter.AcativityAdapter;
import com.dalvodor.bean.ActivityInfo;
import com.dalvodor.data.AsyncBitmapLoader;
import com.dalvodor.data.HttpConnect;
import com.dalvodor.utils.UnicodeUtil;
import com.dalvodor.view.XListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Paged activity list with pull-to-refresh and load-more; each request asks for one page, starting
 * at the row offset in loadDataIndex.
 */
public class ActivitiesActivity extends Activity implements XListView.IXListViewListener
{
	private XListView listView1;
	private AcativityAdapter adapter1;
	private ArrayList<HashMap<String, Object>> list;
	private ArrayList<HashMap<String, Object>> tempList;

	private TextView title;
	private ImageView back;

	// -------------------------上下刷新的东东开始---------------
	private static final String LOAD_DATA_URL = "http://www.petcare.example/appServlet/findAllActivityAction.action?maxResult=5&firstResult=";
	/**
	 * Must equal maxResult in LOAD_DATA_URL, since load-more advances the offset by this amount.
	 */
	private static final int LOAD_COUNTS = 5;
	private int loadDataIndex = 0;
	/**
	 * Raised by each refresh: the rows of a load started before it are dropped, so a load-more
	 * still running adds no stale page to the refreshed list.
	 */
	private int refreshCount = 0;
	private AsyncBitmapLoader asyncBitmapLoader = new AsyncBitmapLoader();
	/**
	 * Created on the main thread, so results from the loader thread are applied there. A what of 1
	 * means rows arrived (obj, arg1 the refresh count when the load started); 2 means an empty
	 * reply or an error (then obj is the offset that failed).
	 */
	private Handler handlerLoadData = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:// 成功
				if (msg.arg1 != refreshCount)
					break;
				// tempList holds every page fetched since the last refresh, so the shown list is
				// rebuilt from it rather than appended to. Only this thread touches tempList.
				tempList.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
				list.removeAll(list);// 清空
				list.addAll(0, tempList);// 填入列表内容
				adapter1.notifyDataSetChanged();
				onLoadFinish();
				break;
			case 2:// 失败
				// A failed page is asked again by the next load-more, if it is the last one asked
				// for since the latest refresh.
				if (msg.obj != null && msg.arg1 == refreshCount && (Integer) msg.obj == loadDataIndex && loadDataIndex > 0)
					loadDataIndex -= LOAD_COUNTS;
				onLoadFinish();
				break;
			default:
				break;
			}
			return false;
		}
	});

	/**
	 * msg.what carries the id of the target ImageView and msg.obj the Bitmap; a null bitmap leaves
	 * the view as it is.
	 */
	private Handler downloadImgHandler = new Handler(new Handler.Callback()
	{
		private ImageView iv;

		@Override
		public boolean handleMessage(android.os.Message msg)
		{
			try
			{
				iv = (ImageView) findViewById(msg.what);
				Bitmap bitmap = (Bitmap) msg.obj;
				if (bitmap != null)
					iv.setImageBitmap(bitmap);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			return false;
		}
	});

	private void initData()
	{
		loadDataIndex = 0;
		loadData();
	}

	private void loadData()//加载数据
	{
		final int refreshNo = refreshCount, index = loadDataIndex;
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{

					// Offset example: after two load-more calls loadDataIndex is 10, giving
					// firstResult=10.
					String jsonStr = HttpConnect.doGet(LOAD_DATA_URL + index);
					// An empty JSON array means no more rows: only the spinners stop and the list
					// stays unchanged.
					if (!jsonStr.equals("[]"))
					{
						Gson gson = new Gson();
						Type type = new TypeToken<List<ActivityInfo>>()
						{
						}.getType();
						List<ActivityInfo> data = gson.fromJson(jsonStr, type);
						ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();

						for (ActivityInfo member : data)
						{
							HashMap<String, Object> itemMap = new HashMap<String, Object>();
							itemMap.put("item_activity_img", member.getImage_url());// 活动头像，imgurl
							itemMap.put("item_activity_title", UnicodeUtil.unicodeToString(member.getTheme()));// 活动名字
							itemMap.put("item_activity_time", member.getTime());// 活动时间
							itemMap.put("item_activity_address", UnicodeUtil.unicodeToString(member.getPlace()));// 活动地点
							itemMap.put("activity_id",member.getActivity_id());//活动ID
							rows.add(itemMap);
						}
						Message msg = new Message();
						msg.what = 1;
						msg.obj = rows;
						msg.arg1 = refreshNo;
						handlerLoadData.sendMessage(msg);

					} else
					{
						Message msg = new Message();
						msg.what = 2;
						handlerLoadData.sendMessage(msg);
					}
				} catch (Exception e)
				{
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

	private void onLoadFinish()
	{
		listView1.stopRefresh();
		listView1.stopLoadMore();
	}

	@Override
	public void onRefresh()
	{
		// Cleared first so the refreshed first page replaces the old rows instead of being added
		// after them.
		tempList.clear();
		refreshCount++;
		initData();
	}

	@Override
	public void onLoadMore()
	{
		loadDataIndex += LOAD_COUNTS;
		loadData();
	}

	// -------------------------上下刷新的东东结束---------------

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activities);

		back = (ImageView) findViewById(R.id.back_img);
		title = (TextView) findViewById(R.id.title_tv);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				ActivitiesActivity.this.finish();
			}
		});
		title.setText("活动");

		listView1 = (XListView) findViewById(R.id.list_activity);

		list = new ArrayList<HashMap<String, Object>>();// 保存的活动信息
		tempList = new ArrayList<HashMap<String, Object>>();

		// Safe before the adapter exists, because the result is handled on the main thread only
		// after onCreate returns.
		initData();// 初始化数据
		// -------------------------上下刷新的东东开始---------------
		listView1.setPullLoadEnable(true);
		// -------------------------上下刷新的东东结束--------------

		adapter1 = new AcativityAdapter(this, list);
		listView1.setAdapter(adapter1);

		// -------------------------上下刷新的东东开始---------------
		listView1.setXListViewListener(this);
		listView1.setFocusable(false);
		// -------------------------上下刷新的东东结束---------------
	}

}
