/*
 * Lists the users bound to one machine and lets a super user add or remove bindings. onResume
 * clears the list, and refreshLinkList fetches the links on a background thread, posting one
 * message per link and then one for a divider. The main handler inflates a row for each link and
 * queues its avatar URL in imgList. A second thread, started in onCreate, polls imgList, loads
 * each bitmap and posts it to downloadImgHandler, which finds the row's image view by its
 * generated id and sets the picture. Removing a user is confirmed through a dialog and calls the
 * unbind service; on the reply "0", the list is rebuilt.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalvodor.bean.DownloadImage;
import com.dalvodor.bean.MachineLink;
import com.dalvodor.data.AsyncBitmapLoader;
import com.dalvodor.data.HttpConnect;
import com.dalvodor.utils.UnicodeUtil;
import com.dalvodor.view.DialogAlert;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MachineManageUserActivity extends Activity implements
		View.OnClickListener {
	private static final String GET_LINK_LIST = "http://www.service.example/appServlet/"
			+ "findMachineLinkAction.action";
	private static final String UNBIND_USER = "http://www.service.example/appServlet/"
			+ "supperUserUnbindUserAction.action";
	private TextView tvMachName;
	private LinearLayout llLinkList;
	private String name, id;
	/**
	 * True when the "super" extra is 0; it shows the add button in the title bar and the remove
	 * icons on rows.
	 */
	private boolean isSuperUser;
	private LayoutInflater inflater;
	private AsyncBitmapLoader asyncBitmapLoader = new AsyncBitmapLoader();
	/**
	 * Shared by the main thread, which adds entries, and the download thread, which reads and
	 * clears them.
	 */
	private ArrayList<DownloadImage> imgList = new ArrayList<DownloadImage>();
	/**
	 * Counter for view ids given to avatar images. It is incremented before each use, so the first
	 * id is 1001, and it is never reset, so ids stay distinct across refreshes.
	 */
	private int imgIds = 1000;
	/**
	 * Loop condition for the download thread; it is cleared in finish and onDestroy.
	 */
	private boolean isThreadRun = true;
	private DialogAlert dialog;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(new Handler.Callback() {
		private LinearLayout item;
		private ImageView ivUserLogo,ivRemove;
		private TextView tvUserName, tvPermission;

		@Override
		public boolean handleMessage(Message msg) {
			// what 1 adds one user row, 2 adds a 1-pixel grey divider after the last row, and 3
			// carries the unbind reply.
			if (msg.what == 1) {
				MachineLink mach = (MachineLink) msg.obj;
				item = (LinearLayout) inflater.inflate(
						R.layout.machine_link, null);
				ivUserLogo = (ImageView) item.findViewById(R.id.iv_user_logo);
				tvUserName = (TextView) item.findViewById(R.id.tv_user_name);
				tvPermission = (TextView) item.findViewById(R.id.tv_permission);
				ivRemove=(ImageView)item.findViewById(R.id.iv_mach_link_remove);
				tvUserName.setText(UnicodeUtil.unicodeToString(mach.getAccount()));
				// Non-super users see no remove icon on any row.
				if(isSuperUser==false){
					ivRemove.setVisibility(View.GONE);
				}else{
					ivRemove.setVisibility(View.VISIBLE);
				}
				
				// Rows with authority 0 are labelled administrator and never get a remove icon;
				// other rows store the link id in the icon's tag for removeClickListener.
				if (mach.getAuthority()==0){
					tvPermission.setText("管理员");
					ivRemove.setVisibility(View.GONE);
				}else {
					tvPermission.setText("普通用户");
					ivRemove.setTag(mach.getId());
					ivRemove.setOnClickListener(removeClickListener);
				}
				// The id set here is what downloadImgHandler later passes to findViewById, so the
				// image can be found only once the row is added below.
				if (mach.getImage().length() > 0) {
					imgIds++;
					ivUserLogo.setId(imgIds);
					DownloadImage d = new DownloadImage(0, imgIds,
							mach.getImage());
					imgList.add(d);
				}
				llLinkList.addView(item);
			}else if(msg.what == 2){
				View line=new View(getApplicationContext());
				LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
				line.setLayoutParams(lp);
				line.setBackgroundColor(Color.parseColor("#cccccc"));
				llLinkList.addView(line);
			}else if(msg.what == 3){
				String str=msg.getData().getString("str");
				// Only the reply "0" counts as success; the list is then cleared and fetched
				// again.
				if(str.equals("0")){
					Toast.makeText(getApplicationContext(), "解绑成功", Toast.LENGTH_SHORT)
						.show();
					llLinkList.removeAllViews();
					imgList.clear();
					refreshLinkList();
				}else{
					Toast.makeText(getApplicationContext(), "解绑失败", Toast.LENGTH_SHORT)
						.show();
				}
			}
			return false;
		}

	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_machine_manage_user);

		tvMachName = (TextView) findViewById(R.id.tv_mach_name);
		llLinkList = (LinearLayout) findViewById(R.id.ll_mach_link_list);
		inflater = LayoutInflater.from(getApplicationContext());
		Bundle b = getIntent().getExtras();
		id = b.getString("id");
		name = b.getString("name");
		// getInt returns 0 when "super" is absent, so a missing extra is treated as a super user.
		if (b.getInt("super") == 0) {
			isSuperUser = true;
		} else {
			isSuperUser = false;
		}
		tvMachName.setText(name);
		initTitleBar();
		// The download thread starts here and runs until isThreadRun is cleared.
		downloadImg();
	}

	public void initTitleBar() {
		TextView tvTitle = (TextView) findViewById(R.id.title_tv);
		tvTitle.setText("权限分配管理");
		ImageView titleBtnBack = (ImageView) findViewById(R.id.back_img);
		titleBtnBack.setVisibility(View.VISIBLE);
		titleBtnBack.setOnClickListener(this);
		ImageView titleBtnMenu = (ImageView) findViewById(R.id.right_img);
		titleBtnMenu.setImageResource(R.drawable.btn_add_mach_selector);
		if (isSuperUser) {
			titleBtnMenu.setVisibility(View.VISIBLE);
			titleBtnMenu.setOnClickListener(this);
		} else
			titleBtnMenu.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.back_img) {
			finish();
		} else if (view.getId() == R.id.right_img) {
			// The add screen gets only the machine id; on return, onResume reloads the list, so a
			// new binding shows.
			Intent intent = new Intent(MachineManageUserActivity.this,
					MachineManageAddActivity.class);
			intent.putExtra("id", id);
			startActivity(intent);
		}
	}

	@Override
	protected void onResume() {
		// Clearing both the rows and the pending images before refreshLinkList keeps rows from
		// doubling and keeps ids of removed rows out of the download queue.
		llLinkList.removeAllViews();
		imgList.clear();
		refreshLinkList();
		super.onResume();
	}

	@Override
	public void finish() {
		isThreadRun = false;
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Also stops the image loop when the screen goes without finish(), e.g. on rotation.
		isThreadRun = false;
		super.onDestroy();
	}

	private void refreshLinkList() {
		new Thread() {
			Message msg;

			public void run() {
				try {
					String str = HttpConnect.doGet(GET_LINK_LIST + "?"
							+ "machine_id=" + id);
					Gson gson = new Gson();
					Type lt = new TypeToken<List<MachineLink>>() {
					}.getType();
					List<MachineLink> list = gson.fromJson(str, lt);
					// Messages are sent in list order, so rows appear in the server's order with
					// the what 2 divider last. If the request or parsing fails, nothing is posted
					// and the list stays empty.
					for (MachineLink mach : list) {
						msg = handler.obtainMessage();
						msg.what = 1;
						msg.obj = mach;
						handler.sendMessage(msg);
					}
					msg = handler.obtainMessage();
					msg.what = 2;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	private Handler downloadImgHandler = new Handler(new Handler.Callback() {
		private ImageView iv;

		@Override
		public boolean handleMessage(Message msg) {
			try {
				// msg.what holds the view id set on the avatar; if that view is no longer in the
				// layout, for example after a refresh, the bitmap is dropped.
				iv = (ImageView) findViewById(msg.what);
				Bitmap bm = (Bitmap) msg.obj;
				if (iv != null && bm != null) {
					iv.setImageBitmap(bm);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
	});

	private void downloadImg() {
		new Thread() {
			@Override
			public void run() {
				while (isThreadRun) {
					int size = imgList.size();
					// With nothing queued, the thread sleeps one second before checking again.
					if (size == 0) {
						try {
							sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						continue;
					}
					// A queue of more than 100 entries is dropped without loading any of them.
					if (size > 100) {
						imgList.clear();
						continue;
					}
					// Loads the entries counted at the top of this pass; the clear after the loop
					// empties the list for the next pass.
					for (int i = 0; i < size; i++) {
						try {
							DownloadImage d = imgList.get(i);
							String url = d.getImgUrl();
							// URLs without a dot are skipped.
							if (url.indexOf('.') != -1) {
								Bitmap bm = asyncBitmapLoader.loadBitmap(url);
								Message msg = Message.obtain();
								msg.what = d.getIvId();
								msg.obj = bm;
								downloadImgHandler.sendMessage(msg);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					imgList.clear();
				}
			}
		}.start();
	}
	
	private View.OnClickListener removeClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The tag is the link id set on the icon when the row was built.
			int uid = (Integer)view.getTag();
			unbindMachine(uid);
		}
	};
	
	public void unbindMachine(final int user_id){
    	dialog = new DialogAlert(MachineManageUserActivity.this, true);
    	dialog.setContent("解除绑定", "该用户将与 " + name + " 解除绑定！", "确定", "取消");
    	dialog.setDialogCallback(new DialogAlert.Dialogconfirm() {
			@Override
			public void dialogdo() {
				new Thread(){
					public void run() {
						StringBuffer url = new StringBuffer(UNBIND_USER);
						// user_id is the id taken from the row's MachineLink through the icon's
						// tag.
						url.append("?").append("machine_id=").append(id).append("&").append("user_id=").append(user_id);
						String str = HttpConnect.doGet(url.toString());
						Message msg=new Message();
						msg.what=3;
						Bundle b=new Bundle();
						// The raw reply goes into the bundle under "str" for the handler's what 3
						// case.
						b.putString("str", str);
						msg.setData(b);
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
}
