/*
 * Runs a spinning prize wheel for a cash red packet: a tap on the pointer starts a worker thread
 * that times the whole spin and fetches the prize amount from the server. The worker never touches
 * views itself. It posts numbered messages (0 to 8, or -1 on failure) to a Handler on the main
 * thread, which speeds the disc up, keeps it turning, slows it in steps and stops it on a cell
 * that matches the amount. Shared fields carry the state between the two threads: money holds the
 * prize, stateAnim decides what the next pointer tap does, and isCanExit decides whether back
 * needs a confirmation. After a win, the pointer or the open button hands the formatted amount to
 * RedPacketActivity and closes this screen.
 */
package com.dalvodor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvodor.data.HttpConnect;
import com.dalvodor.data.StaticData;
import com.dalvodor.view.DialogAlert;

import java.text.DecimalFormat;

/**
 * 抽奖页面
 */
public class LotteryActivity extends Activity implements View.OnClickListener {
	private ImageView					ivDisc, ivPointer;	// 转盘
	private LinearLayout				llInfo, llPacket;
	private TextView					tvPacket;
	private Button						btnOpen;
	/** 转盘动画 */
	private Animation					turningAnim, startAnim;
	/** 运动方式 */
	private LinearInterpolator			lin;
	private AccelerateInterpolator		ail;
	private DecelerateInterpolator		dil;

	/**
	 * 0 before the first pointer tap, 1 while the worker thread drives the spin, and 2 once
	 * message 8 has revealed the packet.
	 */
	private int							stateAnim	= 0; // 转盘当前状态
	/**
	 * The worker thread writes this in yuan, as cents divided by 100, before it sends message 7;
	 * the handler reads it to pick the stop cell, and openRedPacket reads it to fill the packet.
	 */
	private double						money		= 0;	// 红包金额
	/**
	 * Only the failure message (-1) sets this to true; in every other state the back button asks
	 * for confirmation first.
	 */
	private boolean						isCanExit	= false;			// 是否可以退出

	/** 获取红包请求路径 */
	private static final String	GET_RED_PACKET_URL	= "http://www.redpacket.example/servlet/getRegisterMoneyAction.action";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lottery);

		initTitleBar();

		// 初始化控件
		ivDisc = (ImageView) findViewById(R.id.iv_lotterty_disc);
		ivPointer = (ImageView) findViewById(R.id.iv_lotterty_pointer);
		llInfo = (LinearLayout) findViewById(R.id.ll_lottery_info);
		llPacket = (LinearLayout) findViewById(R.id.ll_lottery_packet);
		tvPacket = (TextView) findViewById(R.id.tv_lotterty_packet);
		btnOpen = (Button) findViewById(R.id.btn_lotterty_open);

		btnOpen.setOnClickListener(this);
		ivPointer.setOnClickListener(this);

		// 初始化动画
		lin = new LinearInterpolator();
		// Messages 1 to 6 all reuse this one animation; messages 2 to 6 give it a longer duration
		// each time, which makes each turn slower.
		turningAnim = AnimationUtils.loadAnimation(this, R.anim.lotterty_turning);
		turningAnim.setInterpolator(lin);
		ail = new AccelerateInterpolator();
		startAnim = AnimationUtils.loadAnimation(this, R.anim.lotterty_turn_start);
		startAnim.setInterpolator(ail);
		// This interpolator is used only by the stop rotation built in message 7, so the disc
		// eases into its final cell.
		dil = new DecelerateInterpolator();
	}

	private void initTitleBar() {
		TextView tvTitle = (TextView) findViewById(R.id.title_tv);
		tvTitle.setText("抽红包");
		ImageView tvTitleBtnBack = (ImageView) findViewById(R.id.back_img);
		tvTitleBtnBack.setVisibility(View.VISIBLE);
		tvTitleBtnBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_img) {
			exit();
		} else if (v == ivPointer) { // 点击转盘指针
			// A tap while stateAnim is 1 lands in the empty branch below and is ignored, so only
			// one spin runs at a time.
			if (stateAnim == 0) { // 转盘还没开始转
				startAnim();
				stateAnim = 1;
			} else if (stateAnim == 1) { // 转盘转了，但中奖信息还未展示出来
			} else if (stateAnim == 2) { // 开红包
				openRedPacket();
			}
		} else if (v == btnOpen) {
			// The button opens the packet whatever state the wheel is in.
			openRedPacket();
		}
	}

	/** 点击返回按钮 */
	private void exit() {
		if (isCanExit) { // 如果抽完了就可以直接退出
			finish();
		} else { // 如果没抽完
			// The confirm callback closes the screen, and the cancel callback does nothing, so the
			// dialog simply dismisses.
			final DialogAlert dialog = new DialogAlert(this, true);
			// 设置对话框标题，内容，确定按钮文字，取消按钮文字
			dialog.setContent("抽红包", "退出将放弃抽取现金红包！", "确定", "取消");
			// 监听确定按钮
			dialog.setDialogCallback(new DialogAlert.Dialogconfirm() {
				@Override
				public void dialogdo() {
					LotteryActivity.this.finish();
				}
			}, new DialogAlert.Dialogcancel() {
				@Override
				public void dialogCancel() {
				}
			});
			dialog.show();
		}
	}

	/** 开始开红包 */
	private void openRedPacket() {
		Intent intent = new Intent(this, RedPacketActivity.class);
		intent.putExtra("name", "小豆宠物的红包");
		intent.putExtra("content", "注册即送现金红包");
		// The pattern always gives two decimals: 10.0 becomes "10.00" and 0.5 becomes "0.50";
		// before a win money is still 0 and gives "0.00".
		DecimalFormat df = new DecimalFormat("0.00");
		intent.putExtra("money", df.format(money));
		startActivity(intent);
		finish();
	}

	/** 点击转盘指针后开始动画 */
	private void startAnim() {
		// The timeline runs off the UI thread because it sleeps and makes a blocking HTTP call;
		// each step only posts a message, and the handler changes the views.
		new Thread() {
			@Override
			public void run() {
				try {
					// 转盘加速转动动画
					Message msg = handler.obtainMessage();
					msg.what = 0;
					handler.sendMessage(msg);
					// 等待动画效果播放完毕
					sleep(1000);

					// 转盘匀速转动动画
					msg = handler.obtainMessage();
					msg.what = 1;
					handler.sendMessage(msg);
					// 等待动画效果播放完毕
					sleep(2300);

					// 服务器返回抽奖结果（单位为分）
					String result = HttpConnect.doGet(GET_RED_PACKET_URL);
					msg = handler.obtainMessage();
					msg.what = 2;
					handler.sendMessage(msg);
					// Each sleep matches the duration that the handler sets for the matching
					// message (500, 700, 800, 900 ms), so every slower turn finishes before the
					// next one starts.
					sleep(500); // 等待0.5秒让转盘减速

					msg = handler.obtainMessage();
					msg.what = 3;
					handler.sendMessage(msg);
					sleep(700); // 等待0.7秒让转盘减速

					msg = handler.obtainMessage();
					msg.what = 4;
					handler.sendMessage(msg);
					sleep(800); // 等待0.8秒让转盘减速

					msg = handler.obtainMessage();
					msg.what = 5;
					handler.sendMessage(msg);
					sleep(900); // 等待0.9秒让转盘减速

					msg = handler.obtainMessage();
					msg.what = 6;
					// Message 6 starts a 1000 ms turn, but after a win message 7 follows at once
					// and replaces it with the stop rotation.
					handler.sendMessage(msg);

					msg = handler.obtainMessage();
					// 让转盘停在抽中的格内
					msg.what = 7;
					// For example, "5000" gives 50.0 and "1000" gives 10.0. A non-integer result
					// (a failed request gives "") throws here, and the catch sends the failure.
					money = Integer.parseInt(result) / 100.0;
					// An amount of zero or less goes to the same failure message as a parse error.
					if (money > 0) { // 抽中了
						handler.sendMessage(msg);
						// The pause covers the 3000 ms stop rotation and keeps the disc still for
						// a moment before message 8 shows the packet.
						sleep(4000); // 等待4秒让转盘停留

						msg = handler.obtainMessage();
						msg.what = 8;
						handler.sendMessage(msg);
					} else { // 网络不好,没抽中
						msg = handler.obtainMessage();
						msg.what = -1;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = handler.obtainMessage();
					msg.what = -1;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * The handler is created while the activity is constructed on the main thread, so its callback
	 * runs there and applies the worker's messages one at a time.
	 */
	private Handler	handler	= new Handler(new Handler.Callback() {

								private RotateAnimation	stopAnimation;
								// Cells are 36 degrees apart, ten to a turn; cell 0 is only for
								// the first prize, and these arrays hold the cells for the other
								// prizes.
								private int				second[]		= { 3, 9 };				// 二等奖所在的格
								private int				third[]		= { 1, 2, 4, 5, 6, 7, 8 };	// 三等奖所在的格
								// The label chosen by the last message 7; message 8 displays it.
								String					p				= "三等奖现金红包";					// 中奖信息

								@Override
								public boolean handleMessage(Message msg) {
									int what = msg.what;
									// 转盘开始转动
									if (what == 0) {
										ivDisc.startAnimation(startAnim);
									}
									// 转盘匀速转动
									else if (what == 1) {
										ivDisc.setImageResource(R.drawable.lotterty_disc_turning);
										ivDisc.startAnimation(turningAnim);
									}
									// 转盘开始减速
									else if (what == 2) {
										ivDisc.setImageResource(R.drawable.lotterty_disc);
										turningAnim.setDuration(500);
										ivDisc.startAnimation(turningAnim);
									} else if (what == 3) {
										turningAnim.setDuration(700);
										ivDisc.startAnimation(turningAnim);
									} else if (what == 4) {
										turningAnim.setDuration(800);
										ivDisc.startAnimation(turningAnim);
									} else if (what == 5) {
										turningAnim.setDuration(900);
										ivDisc.startAnimation(turningAnim);
									} else if (what == 6) {
										turningAnim.setDuration(1000);
										ivDisc.startAnimation(turningAnim);
									} else if (what == 7) { // 根据money来让转盘定位到某个格内
										int angle = 0;
										if (money == 50) { // 一等奖
											// Two full turns plus jitter: 10 minus a value from 0
											// to 19 gives -9 to 10, so the disc stops between 710
											// and 729 degrees.
											angle = 720 - (10 - (int) (Math.random() * 20));
											p = "一等奖现金红包";
										} else if (money == 10) { // 二等奖
											int id = (int) (Math.random() * 2);
											// If cell 3 is picked, 720 - 108 = 612, and the jitter
											// gives a final angle from 602 to 621 degrees.
											angle = 720 - second[id] * 36 - (10 - (int) (Math.random() * 20));
											p = "二等奖现金红包";
										} else { // 其余为三等奖
											// Any amount other than 50 or 10 stops on one of seven
											// third-prize cells chosen at random.
											int id = (int) (Math.random() * 7);
											angle = 720 - third[id] * 36 - (10 - (int) (Math.random() * 20));
											p = "三等奖现金红包";
										}
										// The rotation runs from 0 about the centre of the disc;
										// setFillAfter keeps the disc at its final angle after the
										// 3 s turn ends.
										stopAnimation = new RotateAnimation(0, angle, Animation.RELATIVE_TO_SELF, 0.5f,
												Animation.RELATIVE_TO_SELF, 0.5f);
										stopAnimation.setDuration(3000);
										stopAnimation.setInterpolator(dil);
										stopAnimation.setFillAfter(true);
										ivDisc.startAnimation(stopAnimation);
									}
									// 显示红包
									else if (what == 8) {
										llInfo.setVisibility(View.GONE);
										llPacket.setVisibility(View.VISIBLE);
										tvPacket.setText(p);
										// From this point a tap on the pointer opens the packet.
										stateAnim = 2;
									} else if (what == -1) {
										isCanExit = true;
										// This stops whichever turn is running at the moment.
										ivDisc.clearAnimation(); // 转盘停下
										// 没抽中
										Toast.makeText(getApplicationContext(), "网络不好，抽奖失败", Toast.LENGTH_LONG).show();
										// Stores an empty value under "new_user_" followed by the
										// current user's id.
										StaticData.setSPData(getApplicationContext(), "new_user_"
												+ StaticData.user.getId(), "");
									}
									return false;
								}
							});

}
