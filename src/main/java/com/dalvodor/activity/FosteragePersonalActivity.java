/*
 * Shows a personal profile with two texts (content and advantage), two priced service rows and up
 * to four photos, and lets the user edit it on the same screen. onCreate starts two background
 * threads, one loading the profile into info and one loading a price list, and each posts a
 * Message to handler, which fills the views on the main thread. The edit button calls edit(),
 * which toggles isEdit: the first press swaps TextViews for EditTexts and turns photo slots into
 * add controls, and the second copies the text back and calls submit(). Photo slots follow the
 * shared static PickImageAdapter.mSelectedImage list and picCount, and updateViewFromSelectImg
 * redraws them after picking, capture or removal.
 */
package com.dalvodor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalvodor.bean.FosterInfo;
import com.dalvodor.bean.PriceBean;
import com.dalvodor.data.HttpAssist;
import com.dalvodor.data.HttpConnect;
import com.dalvodor.data.StaticData;
import com.dalvodor.imgpicker.PickImageAdapter;
import com.dalvodor.imgpicker.PickImageLoader;
import com.dalvodor.utils.DimenUtils;
import com.dalvodor.utils.UnicodeUtil;
import com.dalvodor.view.DialogAlert;
import com.dalvodor.view.DialogSelect;
import com.dalvodor.view.RoundImageView;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class FosteragePersonalActivity extends Activity implements
		View.OnClickListener, View.OnLongClickListener {
	/**
	 * Evaluated once when the class loads; camera captures are written into this directory.
	 */
	private static final String cacheDir = StaticData.getCacheDir();

	private TextView tv_fosteragepersonal_typename01, tv_fosteragepersonal_typename02,
			tv_fosteragepersonal_price01, tv_fosteragepersonal_price02,
			tv_fosteragepersonal_content, tv_fosteragepersonal_advantage,
			title;
	private ImageView back;
	private EditText ed_fosteragepersonal_content, ed_fosteragepersonal_advantage;
	private RelativeLayout ly_fosteragepersonal_content, ly_fosteragepersonal_advantage;
	private LinearLayout ly_fosteragepersonal_photo;
	private RoundImageView iv_afp_01, iv_afp_02;
	private Button editButton;
	private FosterInfo info;
	/**
	 * submit-free price lookup: onCreate appends fosterType=0 or fosterType=1 depending on isHome.
	 */
	private static String PRICE_HOME_URL = "http://www.foster-app.example/fosterServlet/getFosterPersonalPriceAction.action";
	private static final String GET_HOME_INFO = "http://www.foster-app.example/fosterServlet/findFosterPersonalAction.action";
	private static final String UPDATE_HOME_INFO = "http://www.foster-app.example/fosterServlet/alterFosterPersonalAction.action";
	private static final String UPLOAD_HOME_IMG = "http://www.foster-app.example/fosterServlet/uploadFosterPersonalNormalImageAction.action";
	/**
	 * Static, so it outlives the activity; the price handler appends every entry it parses, so the
	 * list grows each time the screen loads prices in the same process.
	 */
	private static ArrayList<PriceBean> priceBeans = new ArrayList<PriceBean>();
	/**
	 * Static, but overwritten in every onCreate from the StaticData flags before the price request
	 * reads it.
	 */
	private static boolean isHome = true;
	private Context context;
	private Toast toast, longPressTips, successTips, failTips;
	private final static int PHOTO_REQUEST_TAKEPHOTO = 901;
	private final static int PHOTO_REQUEST_GALLERY = 902;
	private LinearLayout llPic;

	/**
	 * Index in this array is also the index in PickImageAdapter.mSelectedImage that the slot
	 * displays.
	 */
	private final static int[] IV_IDS = { R.id.iv_pic_0, R.id.iv_pic_1,
			R.id.iv_pic_2, R.id.iv_pic_3 };
	/**
	 * Number of selected images; the slot at index picCount acts as the add button, so a click
	 * there opens the add dialog instead of the remove menu.
	 */
	private int picCount = 0;
	private ImageView[] IvAddImage = new ImageView[IV_IDS.length];
	/**
	 * Named from the time at construction; showAddDialog replaces it before each capture, and
	 * onActivityResult reads its path after the camera returns.
	 */
	private File tempFile = new File(cacheDir, getPhotoFileName());
	private DialogSelect dialogSelect;
	private DialogAlert dialog;
	private static final int MAX_FILE_SIZE_K = 300;

	private boolean isEdit = false;
	private boolean isLongPressTipsShow = false;
	/**
	 * Count of server images from the last profile load, used by edit() to hide and later restore
	 * slots 1 to len-1.
	 */
	private int len = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fosterage_personal);
		// Home pricing (fosterType=0) is chosen only when fosterPersonalApplication is -1 and
		// fosterPersonal is 0; any other combination selects fosterType=1.
		if (StaticData.fosterPersonalApplication == -1
				&& StaticData.fosterPersonal == 0) {
			isHome = true;
		} else {
			isHome = false;
		}

		// The toasts are built once with the application context and only shown later, so the
		// handler can show them without creating views.
		context = getApplicationContext();
		toast = Toast.makeText(context, "请填写完整信息", Toast.LENGTH_SHORT);
		longPressTips = Toast.makeText(context, "长按图片即可移除图片",
				Toast.LENGTH_LONG);
		successTips = Toast.makeText(context, "信息修改成功", Toast.LENGTH_SHORT);
		failTips = Toast.makeText(context, "信息修改失败", Toast.LENGTH_SHORT);
		back = (ImageView) findViewById(R.id.back_img);
		title = (TextView) findViewById(R.id.title_tv);

		editButton = (Button) findViewById(R.id.btn_edit_fosterageinfo);
		tv_fosteragepersonal_typename01 = (TextView) findViewById(R.id.tv_fosteragepersonal_typename01);
		tv_fosteragepersonal_price01 = (TextView) findViewById(R.id.tv_fosteragepersonal_price01);
		tv_fosteragepersonal_typename02 = (TextView) findViewById(R.id.tv_fosteragepersonal_typename02);
		tv_fosteragepersonal_price02 = (TextView) findViewById(R.id.tv_fosteragepersonal_price02);
		tv_fosteragepersonal_content = (TextView) findViewById(R.id.tv_fosteragepersonal_content);
		tv_fosteragepersonal_advantage = (TextView) findViewById(R.id.tv_fosteragepersonal_advantage);

		ed_fosteragepersonal_content = (EditText) findViewById(R.id.ed_fosteragepersonal_content);
		ed_fosteragepersonal_advantage = (EditText) findViewById(R.id.ed_fosteragepersonal_advantage);
		ly_fosteragepersonal_content = (RelativeLayout) findViewById(R.id.ly_fosteragepersonal_content);
		ly_fosteragepersonal_photo = (LinearLayout) findViewById(R.id.ly_fosteragepersonal_photo);
		ly_fosteragepersonal_advantage = (RelativeLayout) findViewById(R.id.ly_fosteragepersonal_advantage);

		iv_afp_01 = (RoundImageView) findViewById(R.id.iv_afp_01);
		iv_afp_02 = (RoundImageView) findViewById(R.id.iv_afp_02);
		llPic = (LinearLayout) findViewById(R.id.ll_pic);
		back.setOnClickListener(this);
		editButton.setOnClickListener(this);
		ly_fosteragepersonal_content.setOnClickListener(this);
		ly_fosteragepersonal_photo.setOnClickListener(this);
		ly_fosteragepersonal_advantage.setOnClickListener(this);

		back.setVisibility(View.VISIBLE);
		title.setText("个人简介");

		for (int i = 0; i < IvAddImage.length; i++) {
			IvAddImage[i] = (ImageView) findViewById(IV_IDS[i]);
			IvAddImage[i].setOnClickListener(this);
			IvAddImage[i].setOnLongClickListener(this);
		}
		// Row height is a quarter of the screen width minus 80dp, e.g. a 1080 px screen where 80dp
		// converts to 240 px gives (1080 - 240) / 4 = 210 px per slot.
		int llPicHeight = (StaticData.getScreenW() - DimenUtils.dip2px(getApplicationContext(), 80)) / 4;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, llPicHeight);
		llPic.setLayoutParams(lp);

		// Network and JSON parsing run off the main thread; the parsed FosterInfo reaches the UI
		// only through handler with what 0, and a failure is only printed, leaving the fields
		// empty.
		new Thread() {
			public void run() {
				try {
					String str = HttpConnect
							.doGet(FosteragePersonalActivity.GET_HOME_INFO);
					Gson g = new Gson();
					info = g.fromJson(str, FosterInfo.class);
					Message msg = handler.obtainMessage();
					msg.obj = info;
					msg.what = 0;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}.start();

		// Runs alongside the profile request, so the two replies can reach handler in either
		// order; each message is handled on its own. A failure here sends nothing.
		new Thread() {
			@Override
			public void run() {
				String priceInfo;
				try {
					if (isHome) {// 根据fosterPersonal状态进行价格的获取
						priceInfo = HttpConnect.doGet(FosteragePersonalActivity.PRICE_HOME_URL
								+ "?fosterType=0");
					} else {
						priceInfo = HttpConnect.doGet(FosteragePersonalActivity.PRICE_HOME_URL
								+ "?fosterType=1");
					}

					Message message = new Message();
					message.what = 101;
					// The raw JSON string is passed on; parsing into PriceBean happens in handler.
					message.obj = priceInfo;
					handler.sendMessage(message);
				} catch (Exception e) {
				}
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		// Leaving while editing asks for confirmation first; outside edit mode the activity
		// finishes at once.
		if (v.getId() == R.id.back_img) {
			if (!isEdit) {
				FosteragePersonalActivity.this.finish();
			} else {
				dialog = new DialogAlert(this, true);
				dialog.setContent("退出", "是否退出编辑？", "确定", "取消");
				dialog.setDialogCallback(new DialogAlert.Dialogconfirm() {

					@Override
					public void dialogdo() {
						FosteragePersonalActivity.this.finish();
					}
				}, new DialogAlert.Dialogcancel() {

					@Override
					public void dialogCancel() {
					}
				});
				dialog.show();
			}
		} else if (v == editButton) {
			edit();
		} else {
			// Maps the clicked view to its slot index; clicks from the layout rows match no slot,
			// stay -1 and are ignored.
			int pos = -1;
			for (int i = 0; i < IvAddImage.length; i++) {
				if (v == IvAddImage[i]) {
					pos = i;
					break;
				}
			}
			if (pos != -1) {
				// With picCount 2, a click on slot 2 opens the add dialog and a click on slot 0 or
				// 1 opens the remove menu.
				if (pos == picCount) {
					showAddDialog();
				} else {
					showMenuDialog(pos);
				}
			}
		}
	}

	@Override
	public boolean onLongClick(View view) {
		int pos = -1;
		for (int i = 0; i < IvAddImage.length; i++) {
			if (view == IvAddImage[i]) {
				pos = i;
				break;
			}
		}
		if (pos != -1) {
			if (pos == picCount) {
				showAddDialog();
			} else {
				removePic(pos);
				isLongPressTipsShow = true;
			}
		}
		return true;
	}

	/**
	 * Does nothing outside edit mode. DialogSelect reports the chosen option through the view id,
	 * so id 0 is the single remove entry; the long-press hint is shown at most once per activity.
	 */
	public void showMenuDialog(final int pos) {
		if (isEdit) {
			dialogSelect = new DialogSelect(
					FosteragePersonalActivity.this,
					R.style.dialog_select,
					new DialogSelect.LeaveDialogListener() {
						@Override
						public void onClick(View view) {
							int id = view.getId();

							if (id == 0) {
								removePic(pos);
								if (!isLongPressTipsShow) {
									longPressTips.show();
									isLongPressTipsShow = true;
								}
							}
							dialogSelect.cancel();
						}
					}, "操作", new String[] { "移除图片" }, -1);
			dialogSelect.show();
		}

	}

	public void removePic(int pos) {
		try {
			// Removes from the shared list; any out-of-range index is swallowed by the catch,
			// leaving the view unchanged.
			PickImageAdapter.mSelectedImage.remove(pos);
			picCount--;
			// Recomputes picCount from the list size, so the value used below is the list size
			// after removal.
			updateViewFromSelectImg();
			// With two images left, slot 3 (picCount + 1) is cleared and hidden, while
			// updateViewFromSelectImg has already made slot 2 the add button.
			if (picCount < 3) {
				IvAddImage[picCount + 1].setBackgroundDrawable(null);
				IvAddImage[picCount + 1].setVisibility(View.INVISIBLE);
			}
		}catch (Exception e) {
		}
	}

	/**
	 * Caps the shared list at four paths, draws the first picCount slots through PickImageLoader,
	 * hides the rest, and turns slot picCount into the add button when there is room.
	 */
	private void updateViewFromSelectImg() {
		try{
		picCount = PickImageAdapter.mSelectedImage.size();

		if (picCount > 4) {
			// Drops entries from index 4 until four remain, e.g. a list of six loses two entries.
			do {
				PickImageAdapter.mSelectedImage.remove(4);
			} while (PickImageAdapter.mSelectedImage.size() > 4);
			picCount = 4;
		}

		for (int i = 0; i < 4; i++) {
			if (i < picCount) {

				IvAddImage[i].setVisibility(View.VISIBLE);
				PickImageLoader
						.getInstance(3, PickImageLoader.Type.LIFO)
						.loadImage(PickImageAdapter.mSelectedImage.get(i),
								IvAddImage[i]);

			} else {
				IvAddImage[i].setVisibility(View.GONE);
			}

		}
		// With four images every slot is filled and no add button is shown; otherwise the first
		// empty slot shows it.
		if (picCount < 4) {
			// The bitmap is cleared first because an image drawn over the slot would cover the add
			// background.
			IvAddImage[picCount].setImageBitmap(null);
			IvAddImage[picCount].setBackgroundResource(R.drawable.addphoto);
			IvAddImage[picCount].setVisibility(View.VISIBLE);
		}
		}catch (Exception e) {
			Log.e("nimabi", "nimabi");
		}
	}

	/**
	 * Created during field initialisation on the main thread, so the callback runs on the main
	 * looper. Codes: 0 profile loaded, 1 save failed, 2 save saved, 101 price JSON.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0) {
				try{
					info = (FosterInfo) msg.obj;
					// Profile text is decoded with UnicodeUtil.unicodeToString, while submit
					// encodes with stringToUnicode before sending; both views get the same text so
					// entering edit mode starts from it.
					tv_fosteragepersonal_content.setText(UnicodeUtil
							.unicodeToString(info.getContent()));
					ed_fosteragepersonal_content.setText(UnicodeUtil
							.unicodeToString(info.getContent()));
					tv_fosteragepersonal_advantage.setText(UnicodeUtil
							.unicodeToString(info.getAdvantage()));
					ed_fosteragepersonal_advantage.setText(UnicodeUtil
							.unicodeToString(info.getAdvantage()));
					String[] imgArr = info.getImages();
					// Kept for edit(), which hides and restores the slots that hold server images.
					len = imgArr.length;
					Log.e("nimabi", "imgArr=" + imgArr.length);
					if (imgArr.length > 0) {
						llPic.setVisibility(View.VISIBLE);
						for (int i = 0; i < imgArr.length; i++) {
							// Server image paths are relative and are prefixed with the servlet
							// base path; the i-th path goes into slot i.
							Glide.with(FosteragePersonalActivity.this)
									.load("http://www.foster-app.example/fosterServlet/"
											+ imgArr[i]).centerCrop()
									.placeholder(R.drawable.icon_loading_default)
									.crossFade().into(IvAddImage[i]);
							Log.e("nimabi",imgArr[i]);
						}
					}
				}catch (Exception e) {
					Log.e("nimabi","zzz");
				}
			} else if (msg.what == 1) {
				failTips.show();
			} else if (msg.what == 2) {
				successTips.show();
			}

			// Checked separately from the codes above, so a 101 message reaches only this block.
			if (msg.what == 101) {
				try {
					Gson g2 = new Gson();
					// Concatenation turns a null obj into the text "null", which Gson parses to a
					// null list; the loop then throws and the catch leaves the price rows empty.
					String result = "" + msg.obj;
					Type listType = new TypeToken<List<PriceBean>>() {
					}.getType();
					List<PriceBean> ll = g2.fromJson(result, listType);
					for (PriceBean priceBean : ll) {
						priceBeans.add(priceBean);
					}
					// Needs at least two entries: the first fills row 01 and the second fills row
					// 02.
					tv_fosteragepersonal_typename01.setText(UnicodeUtil
							.unicodeToString(ll.get(0).getType()));
					tv_fosteragepersonal_typename02.setText(UnicodeUtil
							.unicodeToString(ll.get(1).getType()));
					tv_fosteragepersonal_price01.setText(ll.get(0).getPrice()
							+ "元/天");
					tv_fosteragepersonal_price02.setText(ll.get(1).getPrice()
							+ "元/天");

					Glide.with(FosteragePersonalActivity.this)
							.load("http://www.foster-app.example/fosterServlet/"
									+ ll.get(0).getImage()).centerCrop()
							.placeholder(R.drawable.ic_launcher).crossFade()
							.into(iv_afp_01);
					Glide.with(FosteragePersonalActivity.this)
							.load("http://www.foster-app.example/fosterServlet/"
									+ ll.get(1).getImage()).centerCrop()
							.placeholder(R.drawable.ic_launcher).crossFade()
							.into(iv_afp_02);
				} catch (Exception e) {
				}
			}
			return false;
		}
	});

	/**
	 * 更改简介,在同一个页面进行编辑
	 */
	private void edit() {
		// First press enters edit mode; the flag flips at the end of the method for both branches.
		if (!isEdit) {
			tv_fosteragepersonal_content.setVisibility(View.GONE);
			tv_fosteragepersonal_advantage.setVisibility(View.GONE);
			ed_fosteragepersonal_content.setVisibility(View.VISIBLE);
			ed_fosteragepersonal_advantage.setVisibility(View.VISIBLE);
			ed_fosteragepersonal_content.setText(tv_fosteragepersonal_content
					.getText().toString());
			ed_fosteragepersonal_advantage
					.setText(tv_fosteragepersonal_advantage.getText()
							.toString());
			editButton.setText("保存");
			title.setText("编辑简介");
			llPic.setVisibility(View.VISIBLE);
			try {
				// Server images past the first are hidden, and slot 0 shows the add icon with
				// picCount 0 so a click on it opens the add dialog.
				for (int i = 1; i < len; i++) {
					IvAddImage[i].setVisibility(View.GONE);	
			} 
			} catch (Exception e) {
			}
				IvAddImage[0].setImageResource(R.drawable.add_num);
				picCount = 0; // 第一格是添加图标：点击即添加图片
		} else {
			// Editor text is copied back into the TextViews before submit(), because submit reads
			// the TextViews, not the editors.
			tv_fosteragepersonal_content.setVisibility(View.VISIBLE);
			tv_fosteragepersonal_advantage.setVisibility(View.VISIBLE);
			ed_fosteragepersonal_content.setVisibility(View.GONE);
			ed_fosteragepersonal_advantage.setVisibility(View.GONE);
			tv_fosteragepersonal_content
					.setText(ed_fosteragepersonal_content.getText().toString());
			tv_fosteragepersonal_advantage
					.setText(ed_fosteragepersonal_advantage.getText()
							.toString());
			editButton.setText("编辑");
			title.setText("个人简介");
			try {
				// When new images were picked, slots beyond their count are hidden from the end,
				// e.g. one image hides slots 3, 2 and 1.
				if (PickImageAdapter.mSelectedImage.size() != 0) {
					for (int i = 0; i < (4 - PickImageAdapter.mSelectedImage
							.size()); i++) {
						IvAddImage[3 - i].setVisibility(View.GONE);
					}
				} else{
					// With no new images the server photos are shown again as they were before
					// editing.
					for (int i = 1; i < len; i++) {
						IvAddImage[i].setVisibility(View.VISIBLE);		
				} 
					if (len > 0) {// 编辑时第一张换成了添加图标，恢复为服务器上的第一张图片
						IvAddImage[0].setTag(null);// 去掉PickImageLoader设的标记，Glide才能加载到这个视图
						Glide.with(FosteragePersonalActivity.this)
								.load("http://www.foster-app.example/fosterServlet/"
										+ info.getImages()[0]).centerCrop()
								.placeholder(R.drawable.icon_loading_default)
								.crossFade().into(IvAddImage[0]);
					}
				}
			} catch (Exception e) {
			}
			submit();
		}
		// Runs after either branch, so the next press takes the other path.
		isEdit = isEdit ? false : true;
	}

	/**
	 * 提交修改的信息
	 */
	private void submit() {
		// Both texts are encoded before being placed into the query; if either comes out empty the
		// request is skipped and the fill-in toast is shown.
		final String content = UnicodeUtil
				.stringToUnicode(tv_fosteragepersonal_content.getText()
						.toString());
		final String advantage = UnicodeUtil
				.stringToUnicode(tv_fosteragepersonal_advantage.getText()
						.toString());
		if ("".equals(content) || "".equals(advantage)) {
			toast.show();
		} else {
			new Thread() {
				public void run() {
					try {
						String str = HttpConnect
								.doGet(UPDATE_HOME_INFO
										+ "?content="
										+ content
										+ "&advantage=" + advantage);

						// The result starts as failure (1) and becomes success (2) only when the
						// server replies "0"; any upload whose reply is not "0" sets it back to 1,
						// e.g. replies "0", "0", "1" end as 1.
						Message msg = handler.obtainMessage();
						msg.what = 1;
						if (str.equals("0")) {
							msg.what = 2;
						}

						// Local count of the shared list; the picCount field is not touched here.
						int picCount = PickImageAdapter.mSelectedImage.size();
						if (picCount > 0) {
							for (String src : PickImageAdapter.mSelectedImage) {
								Log.e("--", "src=" + src);
								String s = HttpAssist.uploadFile(
										UPLOAD_HOME_IMG + "?foster_id="
												+ info.getId(), new File(src));
								Log.e("--", "str=" + s);
								if (!"0".equals(s)) {
									msg.what = 1;
								}
							}
							// Replaces the shared list after uploading so the same files are not
							// sent again on the next save.
							PickImageAdapter.mSelectedImage = new LinkedList<String>();
						}
						handler.sendMessage(msg);
					} catch (Exception e) {
						// Any exception, including a network failure, is reported as a failed
						// save.
						handler.sendEmptyMessage(1);
					}
				}
			}.start();
		}
	}

	/**
	 * Only in edit mode. Option 0 opens PickImgActivity with img_count 4; option 1 starts the
	 * camera writing into a newly named tempFile.
	 */
	public void showAddDialog() {
		if (isEdit) {
			dialogSelect = new DialogSelect(
					FosteragePersonalActivity.this,
					R.style.dialog_select,
					new DialogSelect.LeaveDialogListener() {
						@Override
						public void onClick(View view) {
							int id = view.getId();
							if (id == 0) {
								Intent intent = new Intent(
										FosteragePersonalActivity.this,
										PickImgActivity.class);
								intent.putExtra("img_count", 4);
								startActivityForResult(intent,
										PHOTO_REQUEST_GALLERY);
							} else if (id == 1) {
								// A fresh timestamped name per capture keeps an earlier photo from
								// being overwritten, unless two captures fall in the same second.
								tempFile = new File(cacheDir,
										FosteragePersonalActivity.this
												.getPhotoFileName());
								Intent intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								intent.putExtra(MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(tempFile));
								startActivityForResult(intent,
										PHOTO_REQUEST_TAKEPHOTO);
							}
							dialogSelect.cancel();
						}
					}, "添加图片", new String[] { "添加图片", "拍照获取" }, -1);
			dialogSelect.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case PHOTO_REQUEST_TAKEPHOTO:
			// Only a successful capture adds tempFile's path to the shared list before redrawing
			// the slots.
			if (resultCode != RESULT_OK) {// 取消拍照时没有图片文件
				break;
			}
			String path = tempFile.getPath();
			PickImageAdapter.mSelectedImage.add(path);
			updateViewFromSelectImg();
			break;
		case PHOTO_REQUEST_GALLERY:
			// Redraws from the shared list whatever the result code; the list is not changed here.
			updateViewFromSelectImg();
			break;
		case 1:
			// Request codes 1 and 3 both copy the returned content and advantage extras straight
			// into the TextViews.
			Bundle bundle = data.getExtras();
			String return_content = bundle.getString("return_content");
			String return_advantage = bundle.getString("return_advantage");
			tv_fosteragepersonal_content.setText(return_content);
			tv_fosteragepersonal_advantage.setText(return_advantage);
			break;
		case 3:
			Bundle bundle2 = data.getExtras();
			String return_content2 = bundle2.getString("return_content");
			String return_advantage2 = bundle2.getString("return_advantage");
			tv_fosteragepersonal_content.setText(return_content2);
			tv_fosteragepersonal_advantage.setText(return_advantage2);
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@SuppressLint("SimpleDateFormat")
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	@SuppressLint("SimpleDateFormat")
	private String getUploadFileName() {
		return "f"
				+ System.currentTimeMillis()
				+ (int) (1000 + Math.random() *   
						(9000))       
				+ ".jpg";
	}

}
