/*
 * Shows one feeder machine and lets the user feed it, using the id, name and online value passed
 * in the launching intent. A background thread polls four server endpoints every 60 seconds. It
 * stores the parsed values in fields and signals the main-thread handler, which redraws the
 * status, the last feeding and the remaining-food gauge. The feed amount comes from the seek bar,
 * the +/- buttons, the text box or a preset button, and updateFood keeps it in range. A
 * confirmation dialog then calls runFeed, whose reply returns to the same handler. The handler
 * tells messages apart by msg.what: 1 poll, 2 feed result, 3 unbind, 4 state refresh, 5 today's
 * total. Bar and gauge animations run on their own threads and post heights or percentages to two
 * smaller handlers.
 */
package com.dalvodor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalvodor.bean.FeedHistory;
import com.dalvodor.data.HttpConnect;
import com.dalvodor.data.StaticData;
import com.dalvodor.utils.DimenUtils;
import com.dalvodor.view.DialogAlert;
import com.dalvodor.view.DialogSelect;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MachineInfoActivity extends Activity implements View.OnClickListener {

	/**
	 * The polling loop checks this flag before each round; onDestroy clears it, so the loop ends
	 * after its current requests and sleep.
	 */
	private boolean isRunningFresh = true;// 是否循环请求数据
	/**
	 * Grams left in the machine, set from the poll or reduced after a local feed; the handler
	 * skips the whole refresh while it is negative.
	 */
	private int lessFood = 0; // 当前剩余投料
	/**
	 * Grams to feed, kept in 0..MAX_FOOD by updateFood and read by runFeed when it builds the
	 * request.
	 */
	private int food = 0; // 当前投料值
	private View vLessFood; // 剩余投料条
	/**
	 * Height in pixels; the bar animations move it in steps of 10.
	 */
	private int feedBarMaxHeight; // 投料条最大高度
	private boolean isFeedBarShow = false; // 投料条是否显示
	/**
	 * Start value of the gauge animation; it takes pro's value only after an animation thread
	 * finishes.
	 */
	private int pro_0 = 0; // 上一个时刻的进度值(0-100)
	private int pro = 0; // 当前进度值(0-100)
	private Context ctx;

	/**
	 * Recomputed from today's history in updateTodayFeed, and raised locally after each successful
	 * feed.
	 */
	private int todayFeeding = 0; // 今日投料量
	/**
	 * Holds the raw server time until message 1 trims it, or a local "MM-dd HH:mm:ss" time after a
	 * feed.
	 */
	private String lastFeedTime = ""; // 上次投料时间戳
	private int lastFeeding = 0; // 上次投料量

	// 全局变量
	private int year;
	private int month;
	private int day;

	/**
	 * Also scales the seek bar: progress 0..100 maps to 0..200 grams.
	 */
	private static final int MAX_FOOD = 200; // 最大投料量
	private static final int MID_FOOD = 100; // 中等投料量
	private static final int LAR_FOOD = 150; // 较大投料量
	private static final int LES_FOOD = 50; // 较小投料量
	private Toast toastInputErr;
	private Toast toastOffline;

	private SharedPreferences sp;

	private static final int UPDATE_TIME = 60; // 数据刷新间隔，单位：秒

	// 网络请求地址
	private static final String LESS_FOOD_URL = "http://www.feeder.example/feederServlet/machineCurrentAction.action";
	/**
	 * This URL already carries a query, so runFeed appends its parameters with '&'.
	 */
	private static final String RUN_FOOD_URL = "http://www.feeder.example/feederServlet/feedingAction.action?flag=0";
	private static final String UNBIND_URL = "http://www.feeder.example/feederServlet/unBindMachineAction.action";
	private static final String STATE_URL = "http://www.feeder.example/feederServlet/findMachineStatusAction.action";
	private static final String CHECK_AUTH = "http://www.feeder.example/feederServlet/machineAuthorityAction.action";
	private static final String LAST_FEED_URL = "http://www.feeder.example/feederServlet/findCurrentFeedingHistoryAction.action";

	// 界面元素
	private ImageView ivMachState; // 机器状态
	private TextView tvMachName; // 机器名
	private TextView tvFoodLess; // 剩余投料
	private TextView tvFoodLessRote; // 剩余投料比例
	private TextView tvTodayFeed; // 今日投料
	private TextView tvLastFeed; // 上次投料
	private TextView tvLastFeedTime; // 上次投料时间
	private ImageButton ibFoodDec; // 减一按钮
	private ImageButton ibFoodAdd; // 加一按钮
	private SeekBar sbFood; // 投料进度条
	private EditText etFood; // 投料条编辑框
	private LinearLayout llFeedInput; // 投料输入条
	private Button btnFeed; // 投料
	private Button btnFeedCancel; // 投料条-取消
	private Button btnFeedSubmit; // 投料条-投料
	private Button btnFeedHis; // 投料条-投料记录
	private Button btnF0; // 较小
	private Button btnF1; // 中等
	private Button btnF2; // 较大
	private Button btnF3; // 最大

	private LinearLayout llMachModeOff;
	private LinearLayout llMachModeOn;

	// 全局参数
	private int online; // 在线状态
	private String name, id; // 机器名，id
	/**
	 * Parsed from the authority endpoint and passed to the user-management screen as "super".
	 */
	private int superUser;// 是否是超级管理权限

	// 对话框
	private DialogSelect dialogMenu;
	private DialogAlert dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_machine_info);
		ctx = getApplicationContext();

		// 参数
		feedBarMaxHeight = DimenUtils.dip2px(ctx, 180); // 投料条最大高度为180dp

		// 对话框
		toastInputErr = Toast.makeText(ctx, "输入有误，请重新输入", Toast.LENGTH_SHORT);
		toastOffline = Toast.makeText(ctx, "设备离线，不能投料", Toast.LENGTH_SHORT);

		// 绑定元素
		ivMachState = (ImageView) findViewById(R.id.iv_mach_state);
		tvMachName = (TextView) findViewById(R.id.tv_mach_name);
		tvFoodLess = (TextView) findViewById(R.id.tv_less_con);
		tvFoodLessRote = (TextView) findViewById(R.id.tv_feed_less);
		tvTodayFeed = (TextView) findViewById(R.id.tv_today_feed);
		tvLastFeed = (TextView) findViewById(R.id.tv_last_feed);
		tvLastFeedTime = (TextView) findViewById(R.id.tv_last_feed_time);
		vLessFood = (View) findViewById(R.id.v_feed_less);
		ibFoodDec = (ImageButton) findViewById(R.id.ib_food_dec);
		ibFoodAdd = (ImageButton) findViewById(R.id.ib_food_add);
		sbFood = (SeekBar) findViewById(R.id.sb_food_drop);
		etFood = (EditText) findViewById(R.id.et_food);
		llMachModeOff = (LinearLayout) findViewById(R.id.ll_mach_mode_off);
		llFeedInput = (LinearLayout) findViewById(R.id.ll_feed_input);
		llMachModeOn = (LinearLayout) findViewById(R.id.ll_mach_mode_on);
		btnFeed = (Button) findViewById(R.id.btn_feed);
		btnFeedSubmit = (Button) findViewById(R.id.btn_feed_submit);
		btnFeedCancel = (Button) findViewById(R.id.btn_feed_cancel);
		btnFeedHis = (Button) findViewById(R.id.btn_feed_his);
		btnF0 = (Button) findViewById(R.id.btn_feed_0);
		btnF1 = (Button) findViewById(R.id.btn_feed_1);
		btnF2 = (Button) findViewById(R.id.btn_feed_2);
		btnF3 = (Button) findViewById(R.id.btn_feed_3);

		// 标题栏设置
		initTitleBar();

		// 设置监听器
		btnFeed.setOnClickListener(this);
		btnFeedSubmit.setOnClickListener(this);
		btnFeedCancel.setOnClickListener(this);
		btnFeedHis.setOnClickListener(this);

		btnF0.setOnClickListener(this);
		btnF1.setOnClickListener(this);
		btnF2.setOnClickListener(this);
		btnF3.setOnClickListener(this);

		ibFoodDec.setOnClickListener(this);
		ibFoodAdd.setOnClickListener(this);

		// 接收上次页面传送过来的数据
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// The intent must carry extras. "online" goes through its string form, so an Integer 0 and
		// a String "0" both give 0.
		id = extras.getString("id");
		name = extras.getString("name");
		online = Integer.parseInt(extras.get("online") + "");

		// 获取今日日期
		Calendar cale = Calendar.getInstance();
		year = cale.get(Calendar.YEAR);
		// Calendar months start at 0, so March gives 3.
		month = cale.get(Calendar.MONTH) + 1;
		day = cale.get(Calendar.DATE);

		// 应用数据
		applyData();

		// seekbar监听器
		sbFood.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar sb) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar sb) {
			}

			@Override
			public void onProgressChanged(SeekBar sb, int progress,
					boolean fromUser) {
				// 200为最大投料量；代码设置进度时(updateFood)不回算投料值
				if (!fromUser) {
					return;
				}
				// Progress 37 gives 37 / 100 * 200 = 74 grams. updateFood(false) then clamps the
				// value and fills the text box without moving the bar.
				food = (int) ((float) progress / 100.0 * MAX_FOOD);
				updateFood(false);
			}
		});

		// 聚焦检测
		etFood.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});

		// 文本框监听器
		etFood.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// 循环请求数据
		threadUpdate = new Thread() {
			@Override
			public void run() {
				while (isRunningFresh) {
					try {
						String str = HttpConnect.doGet(LESS_FOOD_URL + "?machine_id=" + id);
						String str2 = HttpConnect.doGet(STATE_URL + "?machine_id=" + id);
						String str3 = HttpConnect.doGet(CHECK_AUTH + "?machine_id=" + id);
						String str4 = HttpConnect.doGet(LAST_FEED_URL + "?machine_id=" + id);

						// The whole body must be an integer, or the round is abandoned here.
						lessFood = Integer.parseInt(str);
						// Only the first character of the status reply is used, e.g. a reply
						// starting with "0" means online.
						int state = Integer.parseInt("" + str2.charAt(0));
						superUser = Integer.parseInt(str3);

						Gson gson = new Gson();
						// The last feeding comes back as a single FeedHistory object; its grams
						// and time go to fields read by the handler.
						FeedHistory f = gson.fromJson(str4, FeedHistory.class);
						lastFeeding = f.getG();
						lastFeedTime = f.getTime();

						// Only the state travels in the message; every other value reaches the
						// handler through shared fields.
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.arg1 = state;
						handler.sendMessage(msg);

					} catch (Exception e) {
						e.printStackTrace();
					}

					// 延时
					try {
						// 60 * 1000 = 60000 ms between rounds.
						sleep(UPDATE_TIME * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		};
		threadUpdate.start();
	}
	private Thread threadUpdate;

	/**
	 * 处理网络请求结果并更新界面
	 */
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler(new Handler.Callback() {

		@SuppressLint("SimpleDateFormat")
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 1) {
				if (lessFood >= 0) {

					// 在线状态
					online = msg.arg1;
					if (online == 0) {
						ivMachState.setImageResource(R.drawable.circle_green);
						tvMachName.setText(name + " (在线)");
					} else {
						ivMachState.setImageResource(R.drawable.circle_gray);
						tvMachName.setText(name + " (离线)");
					}

					tvLastFeed.setText(lastFeeding + "克");

					// 时间
					try {
						// Keeps the text after the first '-' and before the first '.', e.g.
						// "YYYY-MM-DD hh:mm:ss.f" becomes "MM-DD hh:mm:ss". A value without '.',
						// such as one already trimmed, throws here and is shown unchanged.
						lastFeedTime = lastFeedTime.substring(lastFeedTime.indexOf('-') + 1, lastFeedTime.indexOf('.'));
					} catch (Exception e) {
						e.printStackTrace();
					}
					tvLastFeedTime.setText(lastFeedTime);

					showLessFood();
				}
			} else if (msg.what == 2) { // 投料处理
				String str = msg.getData().getString("str");
				// The server answers "0" on success; any other reply is shown in the failure
				// toast.
				if(str.equals("0")){
					Toast.makeText(getApplicationContext(),"投料成功",Toast.LENGTH_SHORT).show();
					// Local values update at once rather than waiting for the next poll, e.g. 500
					// g left and a 50 g feed gives 450 g, last feeding 50 and today +50.
					lessFood = lessFood - food;
					lastFeeding = food;
					todayFeeding = todayFeeding + food;
					// Matches the trimmed server format, so both sources display alike.
					SimpleDateFormat df=new SimpleDateFormat("MM-dd HH:mm:ss");
					lastFeedTime = df.format(new Date());	
					// The gauge ratio now uses the new lastFeeding, i.e. the amount just fed.
					showLessFood();
					tvFoodLess.setText("剩余" + lessFood + "克");
					tvTodayFeed.setText(todayFeeding + "克");
					tvLastFeed.setText(lastFeeding + "克");
					tvLastFeedTime.setText(lastFeedTime);
				}else{
					Toast.makeText(getApplicationContext(),"投料失败: "+str,Toast.LENGTH_SHORT).show();
				}
			} else if (msg.what == 3) {
				String str = msg.getData().getString("str");
				if (str.equals("0")) {
					Toast.makeText(getApplicationContext(), "解绑成功", Toast.LENGTH_SHORT).show();
					MachineInfoActivity.this.finish();
				} else {
					Toast.makeText(getApplicationContext(), "解绑失败 "+str, Toast.LENGTH_SHORT).show();
				}
			} else if (msg.what == 4) {// 刷新状态
				String str = msg.getData().getString("str");
				
				try {
					// Takes the first character as the state code. applyData then redraws the
					// status but also resets lessFood and food to 0.
					int stateCode = Integer.parseInt("" + str.charAt(0));
					online = stateCode;
					applyData();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}else if(msg.what == 5){ // 今日投料量
				// The total was computed on the worker thread; this message only triggers the
				// redraw.
				tvTodayFeed.setText(todayFeeding + "克");
			}
			return false;
		}
	});

	/**
	 * 应用数据到UI
	 */
	private void applyData() {
		// Clears both amounts and sets the polling flag; it does not start a new polling thread.
		lessFood = 0;
		food = 0;
		isRunningFresh = true;

		if (online == 0) {
			ivMachState.setImageResource(R.drawable.circle_green);
			tvMachName.setText(name + " (在线)");
		} else {
			ivMachState.setImageResource(R.drawable.circle_gray);
			tvMachName.setText(name + " (离线)");
		}
	}

	/**
	 * 标题栏初始化
	 */
	private void initTitleBar() {
		((TextView) findViewById(R.id.title_tv)).setText("投料机");

		// The back and menu icons share onClick and are matched there by view id.
		ImageView titleBtnBack = (ImageView) findViewById(R.id.back_img);
		titleBtnBack.setVisibility(View.VISIBLE);
		titleBtnBack.setOnClickListener(this);

		ImageView titleBtnMenu = (ImageView) findViewById(R.id.right_img);
		titleBtnMenu.setImageResource(R.drawable.btn_menu_selector);
		titleBtnMenu.setVisibility(View.VISIBLE);
		titleBtnMenu.setOnClickListener(this);
	}

	/**
	 * 点击事件处理
	 */
	@Override
	public void onClick(View view) {
		// Title icons are matched by id; every other view is matched by reference to its field.
		if (view.getId() == R.id.back_img) { // 返回
			finish();
		} else if (view.getId() == R.id.right_img) {// 菜单
			showMenu();
		} else if (view == ibFoodDec) { // 再减一
			// updateFood clamps the value and moves the bar, e.g. at 0 pressing minus gives -1,
			// which becomes 0.
			food -= 1;
			updateFood(true);
		} else if (view == ibFoodAdd) { // 再加一
			food += 1;
			updateFood(true);
		} else if (view == llFeedInput) { // pass
			// do nothing
		} else if (view == btnFeed) { // 投料
			// The feed bar opens only while online is 0.
			if (online != 0) { // 设备离线
				toastOffline.show();
			} else { // 设备在线
				if (isFeedBarShow) { // 收起投料条
					pullFeedBar();
				} else { // 展开投料条
					popFeedBar();
				}
				// Flipped after the animation thread starts; the animation itself runs in the
				// background.
				isFeedBarShow = !isFeedBarShow;
			}
		} else if (view == btnFeedCancel) { // 取消投料
			isFeedBarShow = false;
			pullFeedBar();
		} else if (view == btnFeedHis) { // 投料记录
			Intent intent = new Intent(this, MachineFeedRecActivity.class);
			intent.putExtra("id", id);
			intent.putExtra("name", name);
			startActivity(intent);
		} else {
			// Submit and the four preset buttons share this branch, which always ends at the
			// confirmation dialog.
			if (view == btnFeedSubmit) { // 投料
				try {
					// The text is parsed as a float and truncated, e.g. "75.9" gives 75 and "300"
					// is clamped to 200. Empty or non-numeric input shows the error toast and
					// returns before the dialog.
					food = (int) Float.parseFloat(etFood.getText().toString());
					updateFood(true);
				} catch (Exception e) {
					toastInputErr.show();
					e.printStackTrace();
					return;
				}
			} else if (view == btnF0) {
				food = LES_FOOD;
			} else if (view == btnF1) {
				food = MID_FOOD;
			} else if (view == btnF2) {
				food = LAR_FOOD;
			} else if (view == btnF3) {
				food = MAX_FOOD;
			}
			// The dialog shows the clamped amount. Confirming calls runFeed, which sends whatever
			// food holds at that moment.
			String dialogTips = "你即将向 " + name + " 投料" + food + "克，\n确定投料吗？";
			dialog = new DialogAlert(MachineInfoActivity.this, true);
			dialog.setContent("确定投料", dialogTips, "确定", "取消");
			dialog.setDialogCallback(new DialogAlert.Dialogconfirm() {

				@Override
				public void dialogdo() {
					runFeed();
				}
			}, new DialogAlert.Dialogcancel() {

				@Override
				public void dialogCancel() {
				}
			});
			dialog.show();

		}
	}

	/**
	 * 界面重启
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// 处理模式
		if(StaticData.getSPData(ctx, "mode").equals("1")){
			llMachModeOff.setVisibility(View.GONE);
			llMachModeOn.setVisibility(View.VISIBLE);
		}else{
			llMachModeOff.setVisibility(View.VISIBLE);
			llMachModeOn.setVisibility(View.GONE);
		}
		
		
		// 获取今日投料信息
		updateTodayFeed();
	}

	@Override
	protected void onDestroy() {
		isRunningFresh = false;// 离开界面，停止循环请求数据
		super.onDestroy();
	}

	/**
	 * 更新今日投料量
	 */
	private void updateTodayFeed() {
		new Thread() {
			public void run() {
				try {
					// Parts are not zero-padded, e.g. year-3-7. "%20" is an encoded space, so
					// maxDate reads as that day at 23:59:59 and the range covers the whole day.
					String minDate = year + "-" + month + "-" + day;
					String maxDate = minDate + "%2023:59:59";
					String url = "http://www.feeder.example/feederServlet/findFeedingHistoryBetweenDatesAction.action?minDate=" + minDate + "&maxDate=" + maxDate + "&machine_id=" + id;
					String response = HttpConnect.doGet(url);
					// 解析数据
					Gson gson = new Gson();
					Type lt = new TypeToken<List<FeedHistory>>() {
					}.getType();
					// The total restarts at 0 and sums the grams of every record. A failed request
					// or parse leaves the old total and sends no message.
					List<FeedHistory> list = gson.fromJson(response, lt);
					todayFeeding = 0;
					for (FeedHistory f : list) { // 累加投料量
						todayFeeding += f.getG();
					}
					// 通知UI修改
					Message msg =new Message();
					msg.what = 5;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * 处理修改名称等
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The rename screen, started with request code 1, returns the new name. Any result without
		// data throws here and is caught, leaving the name unchanged. The name is shown without
		// the online suffix until the next poll.
		try {
			name = data.getExtras().getString("name");
			tvMachName.setText(name);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置投料输入条高度，-1表示隐藏
	 */
	@SuppressLint("HandlerLeak")
	private Handler handlerBarHeight = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// msg.what carries a height in pixels; -1 means collapse to 0 and hide. Both branches
			// anchor to the parent's bottom, so the bar grows upward.
			int height = msg.what;
			if (height == -1) {
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 0);
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				llFeedInput.setLayoutParams(lp);
				llFeedInput.setVisibility(View.GONE);
			} else {
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				llFeedInput.setLayoutParams(lp);
			}
			return false;
		}
	});

	/**
	 * 展开投料条
	 */
	private void popFeedBar() {
		llFeedInput.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				// Steps of 10 px every 10 ms. The final message sets the exact maximum, e.g. for
				// 365 the loop sends 0..360 and then 365.
				for (int i = 0; i < feedBarMaxHeight; i += 10) {
					Message msg = handlerBarHeight.obtainMessage();
					msg.what = i;
					handlerBarHeight.sendMessage(msg);
					try {
						sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				Message msg = handlerBarHeight.obtainMessage();
				msg.what = feedBarMaxHeight;
				handlerBarHeight.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 收起投料条
	 */
	private void pullFeedBar() {
		new Thread() {
			public void run() {
				// Counts down to 0, e.g. 365, 355, ..., 5 for 365. The -1 after the loop then
				// hides the bar.
				for (int i = feedBarMaxHeight; i >= 0; i -= 10) {
					Message msg = handlerBarHeight.obtainMessage();
					msg.what = i;
					handlerBarHeight.sendMessage(msg);
					try {
						sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				Message msg = handlerBarHeight.obtainMessage();
				msg.what = -1;
				handlerBarHeight.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 按百分比设置剩余投料条高度
	 */
	@SuppressLint("HandlerLeak")
	private Handler handlerLessFood = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// msg.what is a percentage; the bar height is that share of 100 dp, e.g. 40 gives 40
			// dp in pixels.
			int rate = msg.what;
			int height = (int) (rate * 1.0 / 100 * DimenUtils.dip2px(ctx, 100));
			tvFoodLessRote.setText("" + rate);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			vLessFood.setLayoutParams(lp);
			return false;
		}
	});

	/**
	 * 更新投料量
	 */
	public void updateFood(Boolean isUpdateSeekBar) {
		// Only overshooting the maximum shows a toast; negatives become 0 silently.
		if (food > MAX_FOOD) {
			food = MAX_FOOD;
			Toast.makeText(getApplicationContext(), "最大投料量为" + MAX_FOOD + "克", Toast.LENGTH_SHORT).show();
		} else if (food < 0) {
			food = 0;
		}

		if (isUpdateSeekBar) { // 更新进度条
			// 75 g gives 75 / 200 * 100 = 37.5, truncated to 37. Progress set from code arrives
			// with fromUser false, so the listener does not convert 37 back to 74.
			sbFood.setProgress((int) (food / (float) MAX_FOOD * 100));
		}
		etFood.setText("" + food);
	}

	/**
	 * 显示剩余投料量
	 */
	public void showLessFood() {
		try {
			// 计算动画进度
			if (lastFeeding == 0) {
				pro = 0;
			} else {
				// Remaining food as a percentage of the last feeding, e.g. 30 g left after a 60 g
				// feed gives 50; a zero lastFeeding gives 0.
				pro = (int) (((float) lessFood / lastFeeding) * 100);
			}

			// 最大值和最小值处理
			if (pro < 0) {
				pro = 0;
			}
			if (pro > 100) {
				pro = 100;
			}

			// 进行动画
			if (pro != pro_0) {
				tvFoodLess.setText("剩余" + lessFood + "克");
				new Thread() {
					public void run() {
						int step;
						// Moves one percent every 30 ms, e.g. 20 to 50 takes 30 messages, about
						// 0.9 s, then sends pro itself.
						if (pro > pro_0) {
							step = 1;
						} else {
							step = -1;
						}

						for (int i = pro_0; i != pro; i += step) {
							Message msg = handlerLessFood.obtainMessage();
							msg.what = i;
							handlerLessFood.sendMessage(msg);
							try {
								sleep(30);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}

						Message msg = handlerLessFood.obtainMessage();
						msg.what = pro;
						handlerLessFood.sendMessage(msg);

						// 延时，用于动画
						try {
							sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						pro_0 = pro;
					}
				}.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 显示设置菜单
	 */
	public void showMenu() {
		dialogMenu = new DialogSelect(MachineInfoActivity.this, R.style.dialog_select, new DialogSelect.LeaveDialogListener() {
			@Override
			public void onClick(View view) {
				// The option index is the view id: 0 simple mode, 1 rename (result handled in
				// onActivityResult), 2 user management with superUser, 3 unbind. The menu closes
				// after any choice.
				int vid = view.getId();
				if (vid == 0) {
					Intent intent = new Intent(MachineInfoActivity.this, SettingEasyActivity.class);
					startActivity(intent);
				} else if (vid == 1) {
					Intent intent = new Intent(MachineInfoActivity.this, MachineRenameActivity.class);
					intent.putExtra("id", id);
					intent.putExtra("name", name);
					MachineInfoActivity.this.startActivityForResult(intent, 1);
				} else if (vid == 2) {
					Intent intent = new Intent(MachineInfoActivity.this, MachineManageUserActivity.class);
					intent.putExtra("id", id);
					intent.putExtra("name", name);
					intent.putExtra("super", superUser);
					startActivity(intent);
				} else if (vid == 3) {
					unbindMachine();
				}
				dialogMenu.cancel();
			}
		}, "操作", new String[] { "简单模式", "修改设备名称", "权限分配管理", "解除绑定" }, -1);
		dialogMenu.show();
	}

	/**
	 * 解绑机器点击
	 */
	public void unbindMachine() {
		dialog = new DialogAlert(MachineInfoActivity.this, true);
		dialog.setContent("解除绑定", "你将与 " + name + " 解除绑定！\n解绑后将不能再进行查看、投料等操作。", "确定", "取消");
		dialog.setDialogCallback(new DialogAlert.Dialogconfirm() {
			@Override
			public void dialogdo() {
				new Thread() {
					@Override
					public void run() {
						// The reply goes to the handler as message 3, where "0" closes this
						// screen.
						String str = HttpConnect.doGet(UNBIND_URL + "?machine_id=" + id);
						Message msg = new Message();
						msg.what = 3;
						Bundle bundle = new Bundle();
						bundle.putString("str", str);
						msg.setData(bundle);
						handler.sendMessage(msg);
					};
				}.start();
			}
		}, new DialogAlert.Dialogcancel() {
			@Override
			public void dialogCancel() {
			}
		});
		dialog.show();
	}

	/**
	 * 运行投料操作
	 */
	public void runFeed() {
		// The bar collapses and its flag clears before the request is sent.
		pullFeedBar();
		isFeedBarShow = false;
		new Thread() {
			public void run() {
				try {
					// The request carries the food value read when this thread runs.
					String str = HttpConnect.doGet(RUN_FOOD_URL + "&machine_id=" + id + "&g=" + food);
					// 通知主UI更新界面数据
					Message msg = new Message();
					msg.what = 2; // 代表投料结果
					Bundle data = new Bundle();
					data.putString("str", str);
					msg.setData(data);
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}

			};
		}.start();

	}
}
