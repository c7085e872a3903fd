/*
 * Builds a category screen with a title bar, back and refresh icons, a dropdown of suggestions and
 * a category list, and below them sections of icon-and-name cells. onCreate wires the views, then
 * calls initType once per section title. Each call appends a heading and rows of up to three cells
 * to the container. Each cell is inflated by initView and is a quarter of the screen wide. A list
 * click marks the clicked position in the adapter and records the vertical centre of the clicked
 * row in mFromY.
 */
package com.dalvodor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvodor.adapter.CateListAdapter;
import com.dalvodor.data.StaticData;

public class CategoryActivity extends Activity implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	private ListView mCateListView;
	private CateListAdapter mCateListAdapter;
	private TextView mTitleTv;// title
	private ImageView back;
	private ImageView refurbish;// 刷新
	private AutoCompleteTextView autoctv_category;// 下拉框
	/**
	 * Repeated names are kept as is; this one array feeds both the category list and the dropdown
	 * suggestions.
	 */
	private String[] mCategories = new String[] { "狗粮", "猫粮", "投料机", "宠物饰品",
			"猫粮", "投料机", "宠物饰品", "猫粮", "投料机", "宠物饰品", "猫粮", "投料机", "宠物饰品" };

	/**
	 * Set only by doAnimation, to the centre y of the last clicked row, measured from the list's
	 * top edge.
	 */
	private int mFromY = 0; // 记录选中项的位置

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category);
	
		mCateListAdapter = new CateListAdapter(this, mCategories);
		mTitleTv = (TextView) findViewById(R.id.title_tv);
		mTitleTv.setText("分类");
		back = (ImageView) findViewById(R.id.back_img);
		back.setVisibility(View.VISIBLE);
		refurbish = (ImageView) findViewById(R.id.right_img);
		refurbish.setVisibility(View.VISIBLE);
		refurbish.setImageResource(R.drawable.refurbish);
		// 下拉框
		String[] auto_strs = { "狗粮", "猫粮" };
		autoctv_category = (AutoCompleteTextView) findViewById(R.id.autoctv_category);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, mCategories);
		autoctv_category.setAdapter(adapter);

		mCateListView = (ListView) findViewById(R.id.cate_listview);
		mCateListView.setOnItemClickListener(CategoryActivity.this);
		mCateListView.setAdapter(mCateListAdapter);
		int mListViewItemHeight = calculateListViewItemHeight(mCateListView);
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		back.setOnClickListener(this);
		refurbish.setOnClickListener(this);
		// width must be set before the initType loop below, because every cell's layout params are
		// built from it; three cells per row fill three quarters of the screen.
		width = StaticData.getScreenW() / 4;
		height = StaticData.getScreenH();
		// 库存图片
		int[] testImg = { R.drawable.ic_launcher, R.drawable.ic_launcher,
				R.drawable.ic_launcher, R.drawable.ic_launcher,
				R.drawable.ic_launcher, R.drawable.ic_launcher,
				R.drawable.ic_launcher, R.drawable.ic_launcher, };
		// 库存名称
		String[] testName = { "日历", "360", "三国", "消除", "播放器", "游戏", "清理大师",
				"跑酷" };
		// 库存分类title
		String[] title = { "日历", "360", "三国" };
		// Each pass appends its own heading plus a full copy of the same eight cells, so the
		// sections appear in title order.
		for (int i = 0; i < title.length; i++) {
			// 调用初始化分类(显示图片,显示名称,显示分类title);
			initType(testImg, testName, title[i]);
		}
	}

	/**
	 * 动态计算ListView Item 的平均高度
	 */
	private int calculateListViewItemHeight(ListView listView) {
		int totalHeight = 0;
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			// pre-condition
			return totalHeight;
		}
		// At least one item is required here, because the sum is later divided by this count.
		int totalCount = listAdapter.getCount();
		for (int i = 0; i < totalCount; i++) {
			View listItem = listAdapter.getView(i, null, listView);
			// A spec of 0 is UNSPECIFIED with size 0, so each row reports its natural size, not
			// one limited by the list.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		// Integer division truncates, e.g. rows of 40, 40 and 41 pixels give 121 / 3 = 40.
		totalHeight = totalHeight / totalCount;
		return totalHeight;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 设置ListView选中项
		if (mCateListAdapter != null) {
			mCateListAdapter.setSelectedPos(position);
		}
		// 获取选中项中心的y坐标
		int toY = view.getTop() + (view.getHeight() / 2);
		// 调用doAnimation(y坐标)
		doAnimation(toY);
		
	}

	private void doAnimation(int toY) {
		// Only stores the value; nothing is drawn or moved here.
		mFromY = toY;
	}

	@Override
	public void onClick(View v) {
		// The same listener serves both title icons, told apart by view id.
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.right_img:
			// 刷新
			Toast.makeText(getApplicationContext(), "刷新", Toast.LENGTH_SHORT)
					.show();
			break;

		default:
			break;
		}
	}

	int width, height;
	/**
	 * Replaced on every initType call, so afterwards it holds only the rows of the last section
	 * added.
	 */
	private LinearLayout[] linearLayouts;

	private View initView(final String name, int imgurl) {
		// Inflated without a parent, so the caller supplies the layout params when adding the
		// view.
		View view = LayoutInflater.from(this).inflate(R.layout.item_category,
				null);
		// 控件图片
		ImageView imageView = (ImageView) view.findViewById(R.id.img);
		// 控件名称
		TextView textView = (TextView) view.findViewById(R.id.text);
		// 整个控件
		LinearLayout linearLayout = (LinearLayout) view
				.findViewById(R.id.ly_select_item);
		// 设置名称
		textView.setText(name);
		// 设置图片
		imageView.setImageResource(imgurl);
		// name is final so the click handler can capture it; a tap anywhere on the cell shows its
		// own name.
		linearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(CategoryActivity.this, name, Toast.LENGTH_SHORT)
						.show();
			}
		});
		return view;

	}

	/**
	 * 
	 * @param testImg
	 *            显示图片
	 * @param testName
	 *            显示名称
	 * @param title
	 *            显示分类title
	 */
	private void initType(int[] testImg, String[] testName, String title) {
		// 行数
		int line = testName.length / 3;
		// 不满一行的余数
		int more = testName.length % 3;

		// line counts full rows of three, and a last row holds the remainder, e.g. 8 names give
		// 8 / 3 = 2 full rows (indices 0 to 5) and a row of 2 (indices 6 and 7).
		linearLayouts = new LinearLayout[more > 0 ? line + 1 : line];
		// 大容器
		LinearLayout frameLayout = (LinearLayout) findViewById(R.id.ly);

		// One params object is shared by every cell in the section, giving each the same fixed
		// width and content height.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// 分类名称title
		TextView tv = new TextView(CategoryActivity.this);
		tv.setText(title);
		// Every heading gets this same id, so a lookup by it finds only the first heading.
		tv.setId(11111);
		frameLayout.addView(tv);
		for (int i = 0; i < linearLayouts.length; i++) {
			linearLayouts[i] = new LinearLayout(CategoryActivity.this);
			// With 9 names, more is 0 and line is 3, so three full rows are built and no partial
			// row is added.
			for (int j = 0; j < (i < line ? 3 : more); j++) {
				// testImg must be at least as long as testName, since both are indexed with the
				// same i * 3 + j.
				linearLayouts[i].addView(initView(testName[i * 3 + j],
						testImg[i * 3 + j]), lp);
			}
			frameLayout.addView(linearLayouts[i]);
		}
	}
}
