/*
 * Walks a device through Wi-Fi provisioning and account binding in four on-screen stages: checking
 * the phone's Wi-Fi, broadcasting the network credentials with EsptouchTask, receiving a code line
 * from the device over a TCP socket, and sending that code to an HTTP bind endpoint. A worker
 * thread started in onCreate drives the sequence by polling the shared fields smartLinkState,
 * isSocketComp and isThread, while the socket listener and the bind request each run on their own
 * threads. All UI changes go through handler, keyed by msg.what: 0–3 advance a stage, 5–8 mark the
 * current stage failed, 81 carries the bind reply and 82 finishes with a result. exit clears
 * isThread so every loop stops, then finishes the activity after a delay.
 */
package com.dalvodor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.espressif.iot.esptouch.EsptouchTask;
import com.espressif.iot.esptouch.IEsptouchResult;
import com.espressif.iot.esptouch.IEsptouchTask;
import com.dalvodor.data.HttpConnect;
import com.dalvodor.utils.EspWifiAdminSimple;
import com.dalvodor.view.DialogAlert;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

public class MachineAddProcessActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Port on which the listener in StartSocket accepts the device's connection.
	 */
	private static final int SOCKER_PORT = 9901;
	/**
	 * In seconds; the stage-2 wait sleeps 500 ms SOCKET_TIMEOUT*2 times, so 20 gives 40 × 500 ms =
	 * 20 s.
	 */
	private static final int SOCKET_TIMEOUT = 20;// socket 超时时间
	private static final int COLOR_COMP = Color.parseColor("#6dc95b");
	private ServerSocket server;
	/**
	 * Set by the listener thread once the code line has been read; the worker reads it after its
	 * wait to decide whether to report failure 7.
	 */
	private boolean isSocketComp = false;
	/**
	 * Cleared only by exit; every polling loop checks it to stop early, and loadingErr uses it to
	 * choose between the cancelling text and the error text.
	 */
	private boolean isThread = false;
	/**
	 * Indexed by step, so entry i is the error text for stage i.
	 */
	private static final String[] errStr = { "请开启并连接WIFI", "设备未能连接到WIFI", "建立通信失败",
			"绑定设备失败" };
	private EsptouchAsyncTask3 esptouchAsyncTask;
	/**
	 * -2 idle or reset by loadingErr, 0 running, 1 success, -1 failure; written on the UI thread
	 * by onPostExecute and polled by the worker every 100 ms.
	 */
	public int smartLinkState = -2;
	public String smartLinkBssid = "";
	public String smartLinkIP = "";
	public String apSsidFromActivity = "";
	public String apPswFromActivity = "";
	private EspWifiAdminSimple mWifiAdmin;
	private static final String BIND_URL = "http://www.devicehub.example/servlet/bindMachineAction.action";
	/**
	 * These arrays all hold four entries indexed by stage 0..3 (wifi, smartlink, socket, bind),
	 * the same index as step.
	 */
	private View[] animationVtop = new View[4];
	private View[] animationVbottom = new View[4];
	private ImageView[] animationImg = new ImageView[4];
	private ProgressBar[] animationPb = new ProgressBar[4];
	private TextView[] tvInfo = new TextView[4];
	private String id = "";
	/**
	 * The line read from the device socket; bindMach sends it URL-encoded as the code parameter.
	 */
	private String code = "";
	/**
	 * Passed to setResult when message 82 finishes the activity; only the successful branch of
	 * message 81 sets it to 1.
	 */
	protected int ResultCode = 2; //2-返回失败，1-返回成功
	private Button btnConfirm;// 完成按钮
	/**
	 * Stage now running; loadingErr marks this stage, so it must be set before any error message
	 * for that stage is sent.
	 */
	private int step = 0;
	private DialogAlert dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_machine_add_process);
		animationVtop[0] = (View) findViewById(R.id.v_wifi_top);
		animationVtop[1] = (View) findViewById(R.id.v_smartlink_top);
		animationVtop[2] = (View) findViewById(R.id.v_socket_top);
		animationVtop[3] = (View) findViewById(R.id.v_bind_top);
		animationVbottom[0] = (View) findViewById(R.id.v_wifi_bottom);
		animationVbottom[1] = (View) findViewById(R.id.v_smartlink_bottom);
		animationVbottom[2] = (View) findViewById(R.id.v_socket_bottom);
		animationVbottom[3] = (View) findViewById(R.id.v_bind_bottom);
		animationImg[0] = (ImageView) findViewById(R.id.iv_loading_wifi);
		animationImg[1] = (ImageView) findViewById(R.id.iv_loading_smartlink);
		animationImg[2] = (ImageView) findViewById(R.id.iv_loading_socket);
		animationImg[3] = (ImageView) findViewById(R.id.iv_loading_bind);
		animationPb[0] = (ProgressBar) findViewById(R.id.pg_loading_wifi);
		animationPb[1] = (ProgressBar) findViewById(R.id.pg_loading_smartlink);
		animationPb[2] = (ProgressBar) findViewById(R.id.pg_loading_socket);
		animationPb[3] = (ProgressBar) findViewById(R.id.pg_loading_bind);
		tvInfo[0] = (TextView) findViewById(R.id.tv_mach_wifi);
		tvInfo[1] = (TextView) findViewById(R.id.tv_mach_smartlink);
		tvInfo[2] = (TextView) findViewById(R.id.tv_mach_socket);
		tvInfo[3] = (TextView) findViewById(R.id.tv_mach_bind);

		btnConfirm = (Button) findViewById(R.id.btn_confirm);
		btnConfirm.setOnClickListener(this);

		mWifiAdmin = new EspWifiAdminSimple(this);
		initTitleBar();

		// 初始化传进参数
		Intent intent = this.getIntent();
		// getExtras is dereferenced directly, so the caller is expected to supply the ssid and psw
		// extras.
		Bundle b = intent.getExtras();
		apSsidFromActivity = b.getString("ssid");
		apPswFromActivity = b.getString("psw");

		// Worker that sequences the stages; it never touches views itself and reports every change
		// through handler.
		new Thread() {
			Message msg;

			@Override
			public void run() {
				isThread = true;

				// step0loading wifi状态
				step = 0;
				msg = new Message();
				msg.what = 0;
				handler.sendMessage(msg);
				try {
					// Short pause so the stage-0 indicator is posted before the Wi-Fi check runs.
					sleep(100);
					if (!isThread) {
						return;// 中断
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// 查询wifi连接状态
				if (!getWifiState()) {
					// wifi未连接成功结束
					msg = new Message();
					msg.what = 5;
					handler.sendMessage(msg);
					return;
				}

				// step1,开始连接设备,Socket侦听
				step = 1;
				msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
				// The listener is started before SmartLink so it is already accepting when the
				// device joins the network and connects back.
				StartSocket();

				if (!isThread)
					return;

				// 开始SmartLink智能连接，获取设备IP
				smartLinkState = 0;
				String apBssid = mWifiAdmin.getWifiConnectedBssid();
				esptouchAsyncTask = new EsptouchAsyncTask3();
				// Parameters in order: SSID, BSSID, password, hidden flag (only "YES" means
				// hidden) and the expected result count, here one device.
				esptouchAsyncTask.execute(apSsidFromActivity, apBssid,
						apPswFromActivity, "NO", "1");

				// 等待SmartLink连接完毕
				while (true) {
					if (smartLinkState == 0) {// smartLink连接中
						try {
							sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// 中断
						if (!isThread)
							return;
						continue;
					}
					break;
				}

				if (smartLinkState == 1) {
					// smartLink完成
					if (!isThread) {
						return;
					}

					// step2,SmartLink完成，等待Socket连接
					step = 2;
					msg = new Message();
					msg.what = 2;
					handler.sendMessage(msg);

					// 等待Socket连接，最大等待时间为socket超时时间
					for (int i = 0; i < SOCKET_TIMEOUT * 2; i++) {
						try {
							sleep(500);
							if (!isThread) {
								return;
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
							break;
						}
					}

					// If the listener failed it has already sent 7 itself, so in that case
					// loadingErr runs twice for the same stage.
					if (isSocketComp == false) {
						// 建立Socket通信失败
						msg = new Message();
						msg.what = 7;
						handler.sendMessage(msg);
					}
				} else {
					msg = new Message();
					msg.what = 6;// SmartLink失败
					handler.sendMessage(msg);
					return;
				}
			};
		}.start();
	}

	/**
	 * Stage 0 first resets all four indicators, so a stage shown from an earlier pass starts gray
	 * again.
	 */
	public void loadingStep0() {
		// 初始化
		loadingInit();
		animationImg[0].setVisibility(View.GONE);
		animationPb[0].setVisibility(View.VISIBLE);
		animationVtop[0].setBackgroundColor(COLOR_COMP);
		tvInfo[0].setText("正在检测WIFI状态");
	}

	/**
	 * Each loadingStepN marks stage N-1 done with the ok image and its lower bar, then colors
	 * stage N's upper bar and shows its spinner.
	 */
	public void loadingStep1() {
		// 连接成功,WIFI检测成功
		animationImg[0].setVisibility(View.VISIBLE);
		animationPb[0].setVisibility(View.GONE);
		animationImg[1].setVisibility(View.GONE);
		animationPb[1].setVisibility(View.VISIBLE);
		animationImg[0].setImageResource(R.drawable.loading_ok);
		animationVbottom[0].setBackgroundColor(COLOR_COMP);
		animationVtop[1].setBackgroundColor(COLOR_COMP);
		tvInfo[0].setText("WIFI可用");
		tvInfo[1].setText("正在向设备发送WIFI信息");
	}

	public void loadingStep2() {
		// SmartLink连接成功，节点信息接收
		animationImg[1].setVisibility(View.VISIBLE);
		animationPb[1].setVisibility(View.GONE);
		animationImg[2].setVisibility(View.GONE);
		animationPb[2].setVisibility(View.VISIBLE);
		animationImg[1].setImageResource(R.drawable.loading_ok);
		animationVbottom[1].setBackgroundColor(COLOR_COMP);
		animationVtop[2].setBackgroundColor(COLOR_COMP);
		tvInfo[1].setText("设备已连接到WIFI");
		tvInfo[2].setText("正在建立通信");
	}

	public void loadingStep3() {
		// Socket通信建立成功
		animationImg[2].setVisibility(View.VISIBLE);
		animationPb[2].setVisibility(View.GONE);
		animationImg[3].setVisibility(View.GONE);
		animationPb[3].setVisibility(View.VISIBLE);
		animationImg[2].setImageResource(R.drawable.loading_ok);
		animationVbottom[2].setBackgroundColor(COLOR_COMP);
		animationVtop[3].setBackgroundColor(COLOR_COMP);
		tvInfo[2].setText("已建立通信");
		tvInfo[3].setText("正在绑定设备");
	}

	/**
	 * Last stage has no successor, so it also colors the vertical bar and shows the confirm button
	 * as finished.
	 */
	public void loadingComp() {
		// 设备绑定成功，通信完成
		animationImg[3].setVisibility(View.VISIBLE);
		animationPb[3].setVisibility(View.GONE);
		animationImg[3].setImageResource(R.drawable.loading_ok);
		animationVbottom[3].setBackgroundColor(COLOR_COMP);
		findViewById(R.id.v_ver).setBackgroundColor(COLOR_COMP);
		tvInfo[3].setText("已绑定到设备");
		btnConfirm.setText("完成");
		btnConfirm.setVisibility(View.VISIBLE);

	}

	/**
	 * Shows the error on the stage in step; while cancelling (isThread false) it shows the
	 * returning text and keeps the button hidden.
	 */
	public void loadingErr() {
		// 当前步骤错误
		if (!isThread) {
			tvInfo[step].setText("正在取消连接并返回...");
		} else {
			tvInfo[step].setText(errStr[step]);
			btnConfirm.setVisibility(View.VISIBLE);
		}
		smartLinkState = -2;
		animationImg[step].setImageResource(R.drawable.loading_err);
		animationImg[step].setVisibility(View.VISIBLE);
		animationPb[step].setVisibility(View.GONE);
	}

	/**
	 * Accepts one connection, skips lines until one longer than 35 characters, stores it as code,
	 * replies, closes both sockets, sets isSocketComp, advances the UI to stage 3 and starts
	 * bindMach. Any exception, including accept failing after exit closes the server, sends
	 * failure 7.
	 */
	public void StartSocket() {
		// 开启侦听Socket服务,接收设备发来的代码并交给服务器绑定
		new Thread() {
			@Override
			public void run() {
				Socket client;
				try {

					server = new ServerSocket(SOCKER_PORT);
					client = server.accept();
					BufferedReader input = new BufferedReader(
							new InputStreamReader(client.getInputStream()));
					PrintWriter pw = new PrintWriter(client.getOutputStream());

					String str;
					while (true) {
						// socket数据不求连续，循环获取代码行，直到获取到合适的代码为止
						str = input.readLine();
						// readLine returns null at end of stream; length() then throws and the
						// catch reports failure 7.
						if (str.length() > 35)// 判断是否为代码行
							break;
					}
					code = str;
					pw.print("done");
					pw.flush();
					sleep(500);
					client.close();
					server.close();
					isSocketComp = true;
					// 发送Handler绑定设备
					Message msg = new Message();
					msg.what = 3;
					handler.sendMessage(msg);
					bindMach();
				} catch (Exception e) {
					// 发送Handler显示通信失败
					Message msg = new Message();
					msg.what = 7;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}.start();
	}

	// 界面Loading初始化
	public void loadingInit() {
		// Puts every bar back to the neutral color and every image back to the not-started
		// drawable.
		for (int i = 0; i < animationVtop.length; i++) {
			animationVtop[i].setBackgroundColor(Color.parseColor("#aaaaaa"));
			animationVbottom[i].setBackgroundColor(Color.parseColor("#aaaaaa"));
			animationImg[i].setImageResource(R.drawable.loading_un);
		}
	}

	private void initTitleBar() {
		TextView title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText("添加设备");
		ImageView titleBtnBack = (ImageView) findViewById(R.id.back_img);
		titleBtnBack.setVisibility(View.VISIBLE);
		titleBtnBack.setOnClickListener(this);
	}

	/**
	 * Only a null SSID counts as disconnected; any connected network passes, even one other than
	 * the ssid extra.
	 */
	public boolean getWifiState() {
		// 获取当前WiFi名称
		String apSsid = mWifiAdmin.getWifiConnectedSsid();
		if (apSsid == null)
			return false;
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// setResult(1) here is later overridden: exit posts 82, which calls setResult again with
		// ResultCode, so after an error the result is still 2.
		case R.id.btn_confirm:
			Intent intent = getIntent();
			setResult(1, intent);
			exit();
			break;
		case R.id.back_img:
			onAbortLink();
			break;
		}
	}

	public final Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Codes 4 and above 3 fall through the switch without effect.
			if (msg.what <= 4) {
				switch (msg.what) {
				case 0:
					loadingStep0();
					break;
				case 1:
					loadingStep1();
					break;
				case 2:
					loadingStep2();
					break;
				case 3:
					loadingStep3();
					break;
				}
			} else if (msg.what <= 8) {
				loadingErr();
			} else if (msg.what == 9) {
				// 显示完成按钮
				btnConfirm.setVisibility(View.VISIBLE);
			} else if (msg.what == 81) {
				// 绑定成功或失败
				try {
					String str = msg.getData().getString("str");
					// The reply is read as an integer: "42" → success with id "42"; "-1" →
					// failure; null or non-numeric throws into the catch as an unknown error.
					int rs = Integer.parseInt(str);
					if (rs >= 0) {
						loadingComp();
						Toast.makeText(getApplicationContext(), "绑定成功",
								Toast.LENGTH_SHORT).show();
						id = str;
						ResultCode = 1;
						// 绑定成功后2S，返回操作
						exit();
					} else {
						loadingErr();
						Toast.makeText(getApplicationContext(), "绑定失败",
								Toast.LENGTH_SHORT).show();
						ResultCode = 2;
						exit();
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "未知错误",
							Toast.LENGTH_SHORT).show();
					ResultCode = 2;
					exit();
					e.printStackTrace();
				}
			} else if (msg.what == 82) {
				Intent intent = new Intent();
				intent.putExtra("id", id);
				setResult(ResultCode, intent);
				finish();
			}
			return false;
		}
	});

	/**
	 * step is set to 3 before the thread starts so any later error marks the bind stage; the
	 * reply, or null if encoding fails, is posted as message 81.
	 */
	public void bindMach() {
		step = 3;
		// 发送数据绑定设备
		new Thread() {
			@Override
			public void run() {
				String str;
				try {
					str = HttpConnect.doGet(BIND_URL + "?code="
							+ URLEncoder.encode(code, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					str = null;
				}
				Message msg = new Message();
				msg.what = 81;
				Bundle data = new Bundle();
				data.putString("str", str);
				msg.setData(data);
				handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {// 捕捉返回事件按钮
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onAbortLink();
			flag = true;
		}
		return flag;
	}

	/**
	 * Confirming interrupts the EsptouchTask if one was created, then calls exit; choosing to wait
	 * does nothing.
	 */
	public void onAbortLink() {
		dialog = new DialogAlert(this, false);
		dialog.setContent("中断连接", "正在建立连接,确定要中断吗?", "中断连接", "继续等待");
		dialog.setDialogCallback(new DialogAlert.Dialogconfirm() {
			@Override
			public void dialogdo() {
				// SmartLink未开始时没有任务可取消
				if (esptouchAsyncTask != null) {
					esptouchAsyncTask.cancelLink();
				}
				exit();
			}
		}, new DialogAlert.Dialogcancel() {
			@Override
			public void dialogCancel() {
			}
		});
		dialog.show();
	}

	// 退出操作，清空所有多线程
	private void exit() {
		try {
			server.close();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		isThread = false;
		new Thread() {
			@Override
			public void run() {
				try {
					sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Message msg = new Message();
				msg.what = 82;
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Runs EsptouchTask off the UI thread; onPostExecute runs on the UI thread and publishes the
	 * outcome through smartLinkState.
	 */
	private class EsptouchAsyncTask3 extends
			AsyncTask<String, Void, List<IEsptouchResult>> {
		private IEsptouchTask mEsptouchTask;
		// guards creation and cancellation of mEsptouchTask, so a cancel
		// issued while the task is being created is not lost
		private final Object mLock;

		EsptouchAsyncTask3() {
			mLock = new Object();
		}

		public void cancelLink() {
			synchronized (mLock) {
				if (mEsptouchTask != null) {
					mEsptouchTask.interrupt();
				}
			}
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected List<IEsptouchResult> doInBackground(String... params) {
			int taskResultCount = 0;// 返回结果，即主机数
			// Creation happens under the lock so cancelLink sees either null or a complete task;
			// executeForResults runs outside it so cancelLink can interrupt it.
			synchronized (mLock) {
				String apSsid = params[0];
				String apBssid = params[1];
				String apPassword = params[2];
				String isSsidHiddenStr = params[3];
				String taskResultCountStr = params[4];
				boolean isSsidHidden = false;
				if (isSsidHiddenStr.equals("YES")) {
					isSsidHidden = true;
				}
				// E.g. "1" makes the task wait for a single device.
				taskResultCount = Integer.parseInt(taskResultCountStr);
				mEsptouchTask = new EsptouchTask(apSsid, apBssid, apPassword,
						isSsidHidden,
						MachineAddProcessActivity.this);
			}
			List<IEsptouchResult> resultList = mEsptouchTask
					.executeForResults(taskResultCount);
			return resultList;
		}

		@Override
		protected void onPostExecute(List<IEsptouchResult> result) {
			// Assumes the result list is never empty.
			IEsptouchResult firstResult = result.get(0);
			// check whether the task is cancelled and no results received
			if (!firstResult.isCancelled()) {
				int count = 0;
				// max results to be collected, if it is more than maxDisplayCount,
				// just note the count of redundant ones
				final int maxDisplayCount = 5;
				if (firstResult.isSuc()) {
					StringBuilder sb = new StringBuilder();
					// smartLinkBssid and smartLinkIP keep the last of at most five results; with a
					// count of 1 that is the only device.
					for (IEsptouchResult resultInList : result) {
						sb.append("[SmartLink] bssid = "
								+ resultInList.getBssid() + ",InetAddress = "
								+ resultInList.getInetAddress()
										.getHostAddress() + "\n");
						count++;
						smartLinkBssid = resultInList.getBssid();
						smartLinkIP = resultInList.getInetAddress()
								.getHostAddress();
						if (count >= maxDisplayCount) {
							break;
						}
					}
					if (count < result.size()) {
						sb.append("\nthere's " + (result.size() - count)
								+ " more result(s) without showing\n");
					}
					// Moving off 0 releases the worker's wait loop; 1 leads to stage 2, -1 to
					// failure 6.
					smartLinkState = 1;
				} else {
					smartLinkState = -1;
				}
			}
		}
	}
}
