/*
 * Composes a post with a title, content, up to nine images and a location, then submits it in one
 * of three ways chosen by the launching intent's message_type. Type "0" hands the text and
 * location to SelectTypeActivity and finishes when that returns; "1" looks up the topic by title,
 * creating it when absent, then posts; "2" posts to the topic id it was given. For "1" and "2" a
 * background thread makes the HTTP calls, re-encodes the selected images into the cache directory
 * and uploads them, reporting progress to the UI through uploadHandler and imgCompressHandler and
 * failure through handler. Selected image paths live in the static PickImageAdapter.mSelectedImage
 * list, which this screen trims, shows and empties after a successful post. Title and content
 * drafts go to shared preferences on every third text change and are cleared on success or on a
 * confirmed exit.
 */
package com.dalvodor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.dalvodor.bean.HotTopic;
import com.dalvodor.data.HttpAssist;
import com.dalvodor.data.HttpConnect;
import com.dalvodor.data.StaticData;
import com.dalvodor.imgpicker.PickImageAdapter;
import com.dalvodor.imgpicker.PickImageLoader;
import com.dalvodor.utils.BitmapUtils;
import com.dalvodor.utils.DimenUtils;
import com.dalvodor.utils.FileUtils;
import com.dalvodor.utils.UnicodeUtil;
import com.dalvodor.view.DialogAlert;
import com.dalvodor.view.DialogSelect;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;

/**
 * Handles clicks and long clicks on its own image slots, back button, send button and location
 * row, and watches both EditText fields to drive draft saving.
 */
public class ReleaseContentActivity extends Activity implements
		View.OnClickListener, View.OnLongClickListener, TextWatcher {
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 相册
	/**
	 * Pixel bound: if either side of a decoded image is larger than this, the bitmap is resampled
	 * to fit it while keeping its aspect ratio.
	 */
	private static final int IMG_MAX_SIZE = 1024;
	/**
	 * Measured in KB by integer division of the byte length, e.g. 460800 bytes / 1024 = 450 KB,
	 * which is over 300 and gets compressImage.
	 */
	private static final int MAX_FILE_SIZE_K = 300; // 大于 _K 的文件才缩小压缩
	private final static String SUBMIT_URL = "http://www.app-server.example/appServlet/addDiscussAction.action?";
	private final static String ADD_TOPIC_URL = "http://www.app-server.example/appServlet/addTopicAction.action?";
	private final static String GET_TOPIC_ID_URL = "http://www.app-server.example/appServlet/searchTopicAction.action?title=";
	private final static String GET_PET_URL = "http://www.app-server.example/appServlet/findPetAction.action";
	private final static String UPLOAD_IMG_URL = "http://www.app-server.example/appServlet/discussUploadAction.action";
	/**
	 * Read once when the class loads; camera photos and processed upload copies are both written
	 * here.
	 */
	private static final String cacheDir = StaticData.getCacheDir(); // 临时目录
	/**
	 * Request code for SelectTypeActivity; onActivityResult finishes this screen on any result
	 * with this code, whatever the resultCode.
	 */
	public static final int UPLOAD_SUCCEED = 4;
	/**
	 * Nine image slots; slot i shows element i of mSelectedImage, and the slot at index picCount
	 * serves as the add button.
	 */
	private static final int[] IV_IDS = { R.id.iv_add_pic_0,
			R.id.iv_add_pic_1, R.id.iv_add_pic_2, R.id.iv_add_pic_3,
			R.id.iv_add_pic_4, R.id.iv_add_pic_5, R.id.iv_add_pic_6,
			R.id.iv_add_pic_7, R.id.iv_add_pic_8 };
	/**
	 * Three rows of three slots; updateViewFromSelectImg shows rows 1 and 2 according to picCount,
	 * and row 0 is never hidden.
	 */
	private static final int[] IV_LL = { R.id.ll_add_0, R.id.ll_add_1,
			R.id.ll_add_2 };
	/**
	 * These three are static and are overwritten from the intent extras in onCreate; in type "1"
	 * topic_id is replaced again by the id the server resolves.
	 */
	private static String message_type = "0";
	private static String topic_name = "热门话题";// 话题名
	private static String topic_id = "";// 话题id

	private ImageView img_release_back;
	private TextView tv_release_send;
	private DialogAlert dialogExit;
	private EditText title;
	private EditText content;
	private LinearLayout locationLayout;
	private TextView LocationResult;
	private TextView tv_release_title;
	private Toast longPressTips;
	private Toast toastUnSelectpet;
	private Toast toastLoading;
	private Toast toastPet;
	/**
	 * Counts changes across both fields together and returns to 0 each time a draft is saved.
	 */
	private int textChangeCount = 0;
	private ImageView[] IvAddImage = new ImageView[IV_IDS.length];
	private LinearLayout[] llAddImage = new LinearLayout[IV_LL.length];
	/**
	 * Kept equal to mSelectedImage.size() by updateViewFromSelectImg, capped at 9.
	 */
	private int picCount = 0; // 图片的个数
	/**
	 * Replaced with a fresh timestamped file each time the camera is chosen; onActivityResult adds
	 * its path when the camera returns RESULT_OK.
	 */
	private File tempFile = new File(cacheDir, getPhotoFileName());
	private DialogSelect dialog;
	private RelativeLayout rlLoading;
	private RelativeLayout rlLoadingOK;
	private TextView tvLoading;
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
	private String tempcoor = "gcj02";

	private boolean isLongPressTipsShow = false;
	private Context context;
	private String location = "";
	/**
	 * Denominator of the "n/count" progress text; set in onCreate and again at the start of
	 * processImg.
	 */
	private int count;
	/**
	 * Bare file names, not paths, of the processed copies in the cache directory; processImg fills
	 * it and uploadPic rebuilds full paths from it.
	 */
	private ArrayList<String> uploadList;
	private boolean isLoadPet = false;
	private Toast uploadingToast;
	/**
	 * Blocks a second submit thread for types "1" and "2"; only the failure branches in handler
	 * set it back to false.
	 */
	private boolean isUploading = false;
	/**
	 * Built in a field initializer, so it is bound to the main thread and lets the submit thread
	 * update tvLoading; msg.what is the 1-based index of the image being processed.
	 */
	private Handler imgCompressHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what != -1) {
				tvLoading.setText("处理图片 " + msg.what + "/" + count);
			}
			return false;
		}
	});
	/**
	 * Receives failure reports from the submit threads: what 1 comes from type "1", what 2 from
	 * type "2"; obj is read as a number, where zero or more means success and negative means
	 * failure.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// obj is turned into a string and parsed, e.g. the Integer -1 sent by the threads
				// becomes "-1", then -1, so the failure branch runs.
				int obj1 = Integer.parseInt(msg.obj + "");
				if (obj1 >= 0) {
					finish();
					Toast.makeText(ReleaseContentActivity.this, "发布话题成功",
							Toast.LENGTH_SHORT).show();
					StaticData.setSPData(context, "post_title", "");
					StaticData.setSPData(context, "post_content", "");
				} else {
					Toast.makeText(ReleaseContentActivity.this, "发布话题失败", Toast.LENGTH_SHORT)
							.show();
					// 可再次提交
					rlLoading.setVisibility(View.GONE);
					isUploading = false;
					uploadList.clear();
				}
				break;
			case 2:
				int obj2 = Integer.parseInt(msg.obj + "");
				if (obj2 >= 0) {
					Intent intent = new Intent();
					ReleaseContentActivity.this.setResult(RESULT_CANCELED, intent);
					// 退出此Activity
					ReleaseContentActivity.this.finish();
					Toast.makeText(ReleaseContentActivity.this, "发布话题成功",
							Toast.LENGTH_SHORT).show();
					StaticData.setSPData(context, "post_title", "");
					StaticData.setSPData(context, "post_content", "");
				} else {
					Toast.makeText(ReleaseContentActivity.this, "发布话题失败", Toast.LENGTH_SHORT)
							.show();
					// 可再次提交
					rlLoading.setVisibility(View.GONE);
					isUploading = false;
					uploadList.clear();
				}
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_release_content);

		// The launching intent must carry extras with a non-null message_type, since
		// message_type.equals is called on it below and in submit.
		Bundle bundle = getIntent().getExtras();
		message_type = bundle.getString("message_type");
		topic_name = bundle.getString("topic_name");
		topic_id = bundle.getString("topic_id");
		tv_release_title = (TextView) findViewById(R.id.tv_release_title);
		rlLoading = (RelativeLayout) findViewById(R.id.inc_loading1);
		tvLoading = (TextView) findViewById(R.id.tv_progressbar_loading);
		rlLoadingOK = (RelativeLayout) findViewById(R.id.inc_loading_ok1);
		context = getApplicationContext();
		longPressTips = Toast.makeText(context, "长按图片即可移除图片",
				Toast.LENGTH_LONG);
		toastUnSelectpet = Toast.makeText(context, "还没选择宠物",
				Toast.LENGTH_SHORT);

		// Square slot side = (screen width - 40dp) / 3; e.g. a 1080 px screen at density 3 gives
		// (1080 - 120) / 3 = 320 px. All slots share this one params object with 5dp margins.
		int marginTotal = DimenUtils.dip2px(context, 40);
		int picW = (StaticData.getScreenW() - marginTotal) / 3;
		int margin = DimenUtils.dip2px(context, 5);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(picW, picW);
		params.setMargins(margin, margin, margin, margin);
		for (int i = 0; i < IvAddImage.length; i++) {
			IvAddImage[i] = (ImageView) findViewById(IV_IDS[i]);
			IvAddImage[i].setLayoutParams(params);
			IvAddImage[i].setOnClickListener(this);
			IvAddImage[i].setOnLongClickListener(this);
		}
		for (int i = 0; i < llAddImage.length; i++) {
			llAddImage[i] = (LinearLayout) findViewById(IV_LL[i]);
		}

		title = (EditText) findViewById(R.id.ed_release_title);
		content = (EditText) findViewById(R.id.ed_release_content);

		// Type "1" asks for a new topic name; type "2" fills the title with the given topic name.
		if (message_type.equals("1")) {
			tv_release_title.setText("发布话题");
			title.setHint("请输入话题名称");
			content.setHint("请输入话题内容");
		} else if (message_type.equals("2")) {
			tv_release_title.setText("发布话题");
			title.setText(topic_name);
			content.setHint("请输入话题内容");
		}

		// 定位
		mLocationClient = ((LocationApplication) this.getApplication()).mCityLocationClient;
		LocationResult = (TextView) findViewById(R.id.tv_releaase_address);
		((LocationApplication) this.getApplication()).mLocationResult = LocationResult;
		this.initLocation();
		mLocationClient.start();
		mLocationClient.requestLocation();

		locationLayout = (LinearLayout) findViewById(R.id.ly_release032);
		locationLayout.setOnClickListener(this);
		img_release_back = (ImageView) findViewById(R.id.img_release_back);
		img_release_back.setOnClickListener(this);
		tv_release_send = (TextView) findViewById(R.id.tv_release_send);
		tv_release_send.setOnClickListener(this);
		tvLoading = (TextView) findViewById(R.id.tv_progressbar_loading);

		uploadList = new ArrayList<String>();
		count = PickImageAdapter.mSelectedImage.size();
		// Listeners are added before the drafts are restored, so the setText calls below also
		// count toward the three-change save threshold.
		title.addTextChangedListener(this);
		content.addTextChangedListener(this);
		// In type "2" the title already holds the topic name, so the saved draft title is not
		// restored over it.
		if (!message_type.equals("2")) {
			title.setText(StaticData.getSPData(context, "post_title"));
		}
		content.setText(StaticData.getSPData(context, "post_content"));
		toastLoading = Toast.makeText(getApplicationContext(), "数据加载中",
				Toast.LENGTH_SHORT);
		toastPet = Toast.makeText(getApplicationContext(), "您还没添加宠物",
				Toast.LENGTH_SHORT);
		uploadingToast = Toast.makeText(context, "正在提交数据，请稍后",
				Toast.LENGTH_SHORT);

	}

	@Override
	public void onClick(View v) {
		// Tapping the location row resets the text and restarts the client with fresh options.
		if (v == locationLayout) {
			LocationResult.setText("定位中");
			initLocation();
			mLocationClient.start();
			mLocationClient.requestLocation();
		} else if (v == img_release_back) {
			exit();
		}

		else if (v == tv_release_send) {

			// Spaces are removed only for the empty check; submit sends the text as typed, spaces
			// included.
			String titleText = title.getText().toString().replace(" ", "");
			if (TextUtils.isEmpty(titleText)) {
				Toast.makeText(this, "请输入标题", Toast.LENGTH_LONG).show();
				return;
			}
			String contentText = content.getText().toString().replace(" ", "");
			if (TextUtils.isEmpty(contentText)) {
				Toast.makeText(this, "请输入分享趣事", Toast.LENGTH_LONG).show();
				return;
			}

			submit();
		} else {
			// Find the tapped slot by identity; the slot at picCount is the add button and lower
			// indexes are existing images.
			int index = -1;
			for (int i = 0; i < IvAddImage.length; i++) {
				if (v == IvAddImage[i]) {
					index = i;
					break;
				}
			}
			if (index != -1) {
				if (index == picCount) {
					// ↓点击添加按钮
					showAddDialog();
				} else {
					showMenuDialog(index);
				}
			}
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Same slot lookup as onClick; a long press on an image removes it at once with no dialog
		// and marks the tip as seen, so showMenuDialog never shows it afterwards.
		int index = -1;
		for (int i = 0; i < IvAddImage.length; i++) {
			if (v == IvAddImage[i]) {
				index = i;
				break;
			}
		}
		if (index != -1) {
			if (index == picCount) {
				// ↓点击添加按钮
				showAddDialog();
			} else {
				removePic(index);
				isLongPressTipsShow = true;
			}
		}
		// Returning true consumes the long press, so onClick does not also fire for it.
		return true;
	}

	/** 弹出添加图片的Dialog **/
	public void showAddDialog() {
		// ↓点击添加按钮
		dialog = new DialogSelect(this, R.style.dialog_select,
				new DialogSelect.LeaveDialogListener() {
					@Override
					public void onClick(View v) {
						// The listener receives views whose ids are option positions: 0 opens
						// PickImgActivity, 1 opens the camera.
						switch (v.getId()) {
						case 0:
							Intent intent0 = new Intent(
									ReleaseContentActivity.this,
									PickImgActivity.class);
							startActivityForResult(intent0,
									PHOTO_REQUEST_GALLERY);
							break;
						case 1:
							// ↓创建临时文件，再调用相机
							tempFile = new File(cacheDir, getPhotoFileName());
							Intent intent1 = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							intent1.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(tempFile));
							startActivityForResult(intent1,
									PHOTO_REQUEST_TAKEPHOTO);// startActivityForResult();的第二个参数是需要检查的请求代码
							break;
						}
						dialog.cancel();
					}
				}, "添加图片", new String[] { "添加图片", "拍照获取" }, -1);
		dialog.show();
	}

	/** 弹出Dialog移除这张图片 **/
	public void showMenuDialog(final int pos) {
		dialog = new DialogSelect(this, R.style.dialog_select,
				new DialogSelect.LeaveDialogListener() {
					@Override
					public void onClick(View v) {
						// The only option, position 0, removes the image; the removal tip appears
						// at most once per activity instance.
						switch (v.getId()) {
						case 0:
							removePic(pos);
							// 移除第一次要提示
							if (!isLongPressTipsShow) {
								longPressTips.show();
								isLongPressTipsShow = true;
							}
							break;
						}
						dialog.cancel();
					}
				}, "操作", new String[] { "移除图片" }, -1);
		dialog.show();
	}

	/** 移除指定位置的图片 **/
	public void removePic(int pos) {
		// Removes from the shared list by slot index; updateViewFromSelectImg then recomputes
		// picCount from the list size.
		PickImageAdapter.mSelectedImage.remove(pos);
		picCount--;
		updateViewFromSelectImg();
		// The slot after the new add button loses its background and is made INVISIBLE; e.g.
		// removing one of 4 images leaves picCount 3, so slot 4 is cleared. At picCount 8 the add
		// button is the last slot and no index 9 exists, hence the bound.
		if (picCount < 8) {
			IvAddImage[picCount + 1].setBackgroundDrawable(null);
			IvAddImage[picCount + 1].setVisibility(View.INVISIBLE);
		}
	}

	/** 处理图片 **/
	private boolean processImg() {
		/** 先处理图片 **/
		count = PickImageAdapter.mSelectedImage.size();
		// No images means no upload; submit then goes straight to the success message.
		if (count == 0) {
			return false;
		}
		for (String filePath : PickImageAdapter.mSelectedImage) {
		}
		int i = 0;
		for (String filePath : PickImageAdapter.mSelectedImage) {

			// Runs on the submit thread and posts the 1-based image number, e.g. "2/3", before
			// working on each file.
			Message msg = new Message();
			msg.what = i + 1;
			imgCompressHandler.sendMessage(msg);
			long fileSize = new File(filePath).length() / 1024;// k

			// The extension is whatever follows the last dot, e.g. "photo.png" gives "png", and is
			// reused as the suffix of the saved name.
			String[] arr = filePath.split("\\.");
			String imgFormat = arr[arr.length - 1];
			// 保存的文件名(以图片格式为后缀)
			String saveFilename = getUploadFileName(imgFormat);

			boolean isCompress = true;
			Bitmap bitmap = BitmapUtils.getBitmap(filePath);
			if (bitmap.getWidth() > IMG_MAX_SIZE
					|| bitmap.getHeight() > IMG_MAX_SIZE) {
				// 宽高按比例变化
				bitmap = BitmapUtils.decodeSampledBitmap(bitmap, IMG_MAX_SIZE);
				isCompress = true;
			}

			// 超过300k,进行压缩
			if (fileSize > MAX_FILE_SIZE_K) {
				bitmap = BitmapUtils.compressImage(bitmap);
				isCompress = true;
			}
			String filefullname = cacheDir + "/" + saveFilename;
			if (isCompress) {
				BitmapUtils.saveBitmap(bitmap, cacheDir, saveFilename);
			} else {
				FileUtils.copyFile(filePath, filefullname);
			}
			// Recycling frees each bitmap's pixels before the next image is decoded.
			bitmap.recycle();
			// 文件名
			uploadList.add(saveFilename);
			i++;
		}
		return true;
	}

	/** 开始上传图片 **/
	private void uploadPic(Thread thread, String cid) throws Exception {
		try {
			int sum = uploadList.size();
			for (int i = 0; i < sum; i++) {
				Message msg = new Message();
				// Percentage before each file, truncated: for 3 files the values are 0, 33 and 66,
				// then 100 after the loop.
				msg.what = (int) ((float) i / (float) sum * 100);
				uploadHandler.sendMessage(msg);

				String filefullname = StaticData.getCacheDir() + "/"
						+ uploadList.get(i);

				// Each file is posted against the topic and the new discussion id; any reply other
				// than "0" throws, stopping the remaining uploads.
				if (!HttpAssist.uploadFile(
						UPLOAD_IMG_URL + "?topic_id="
								+ topic_id + "&discuss_id=" + cid, new File(
								filefullname)).equals("0")) {
					throw new Exception("upload failed: " + uploadList.get(i));
				}
			}
			Message msg = new Message();
			msg.what = 100;
			uploadHandler.sendMessage(msg);
			Thread.sleep(100);
		} catch (Exception e) {
			e.printStackTrace();
			// Rethrown so the submit thread's catch reports the failure through handler.
			throw e;
		}
	}

	/**
	 * Control codes sent by the submit thread: -1 shows the overlay, -2 and -3 mark success for
	 * types "1" and "2", -4 switches to the image step, -6 finishes, 10086 asks the user to log in
	 * again. Any other value is shown as an upload percentage, and uploadPic only sends 0 to 100.
	 */
	private Handler uploadHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == -1) {
				tvLoading.setText("正在发表话题");
				rlLoading.setVisibility(View.VISIBLE);
				rlLoadingOK.setVisibility(View.GONE);
			} else if (msg.what == -2) {
				// ↓发表话题成功
				rlLoading.setVisibility(View.GONE);
				rlLoadingOK.setVisibility(View.VISIBLE);
				// ↓清空变量
				StaticData.setSPData(context, "post_title", "");
				StaticData.setSPData(context, "post_content", "");
				// A new empty list replaces the shared selection, so the next compose screen
				// starts with no images.
				PickImageAdapter.mSelectedImage = new LinkedList<String>();
			} else if (msg.what == -3) {
				// ↓发表话题成功
				rlLoading.setVisibility(View.GONE);
				rlLoadingOK.setVisibility(View.VISIBLE);
				// ↓清空变量
				StaticData.setSPData(context, "post_title", "");
				StaticData.setSPData(context, "post_content", "");
				PickImageAdapter.mSelectedImage = new LinkedList<String>();
			} else if (msg.what == -4) {
				tvLoading.setText("正在上传图片");
			} else if (msg.what == -6) {
				finish();
			} else if (msg.what == 10086) {
				Toast.makeText(ReleaseContentActivity.this, "请重新登录",
						Toast.LENGTH_SHORT).show();
			} else {
				tvLoading.setText("上传图片 " + msg.what + "%");
			}
			return false;
		}
	});

	/** 点击提交按钮，走流程 **/
	public void submit() {
		// Type "0" has no isUploading guard; SelectTypeActivity takes over and this screen
		// finishes when it returns.
		if(message_type.equals("0")){
			location = LocationResult.getText().toString();
			// The failure text is swapped for a fixed place name; otherwise every 省, 市 and 区
			// character is stripped, e.g. "XX省YY市ZZ区" becomes "XXYYZZ".
			if (location.equals("定位失败")) {
				location = "广东湛江";
			} else {
				location = location.replaceAll("省|市|区", "");
			}
			Intent intent = new Intent(this, SelectTypeActivity.class);
			intent.putExtra("titleStr", title.getText().toString());
			intent.putExtra("contentStr", content.getText().toString());
			intent.putExtra("location", location);
			startActivityForResult(intent, UPLOAD_SUCCEED);
		}else if (message_type.equals("1")) {
			/** 顺序 1.检测是否有话题，没有则提交话题 2.获取话题id 3.提交讨论 4.提交图片 **/
			if (isUploading) {
				uploadingToast.show();
			} else {
				isUploading = true;
				location = LocationResult.getText().toString();
				if (location.equals("定位失败")) {
					location = "广东湛江";
				} else {
					location = location.replaceAll("省|市|区", "");
				}
				final Thread thread = new Thread() {
					@Override
					public void run() {
						try {
							// Start time for padding the first step to at least one second.
							long start = System.currentTimeMillis();
							// 提交图片前状态
							Message msg1 = new Message();
							msg1.what = -1;
							uploadHandler.sendMessage(msg1);
							// 获取话题
							String result = HttpConnect.doGet(GET_TOPIC_ID_URL
									+ UnicodeUtil.stringToUnicode(title.getText()
											.toString()));
							String topidString = "";
							// 话题不存在，提交一个
							if (result.equals("-98")) {

								// The created topic gets a fixed placeholder description, and the
								// raw reply body is used as its id.
								topidString = HttpConnect
										.doGet(ADD_TOPIC_URL
												+ "detail="
												+ UnicodeUtil
														.stringToUnicode("还没添加简介哦")
												+ "&" + "title="
												+ UnicodeUtil.stringToUnicode(title
														.getText().toString()));
							} else {
								try {
									Gson gson = new Gson();
									HotTopic hotTopic = gson.fromJson(result,
											HotTopic.class);
									topidString = hotTopic.getId() + "";
								} catch (Exception e) {
									// json解析错误，提示重新登录
									Message msg = new Message();
									msg.what = 10086;
									uploadHandler.sendMessage(msg);
								}
							}

							// The reply is the new discussion id; a non-numeric reply makes
							// parseInt throw, which lands in the catch just like a negative reply.
							String cid = HttpConnect
									.doGet(SUBMIT_URL
											+ "place="
											+ UnicodeUtil
													.stringToUnicode(location)
											+ "&" + "content="
											+ UnicodeUtil.stringToUnicode(content
													.getText().toString()) + "&"
											+ "topic_id=" + topidString + "&"
											+ "image_size="
											+ PickImageAdapter.mSelectedImage
													.size());
							// 发表失败(回复负数，网络错误时回复不是数字)
							if (Integer.parseInt(cid) < 0)
								throw new Exception("submit failed: " + cid);
							// Stored so the image upload URL in uploadPic carries the resolved
							// topic id.
							topic_id = topidString;
							long timeFix_val = System.currentTimeMillis()
									- start;
							// Pads the step to one second, e.g. a 300 ms request is followed by a
							// 700 ms sleep.
							if (timeFix_val < 1000) {
								sleep(1000 - timeFix_val);
							}
							Message msg = new Message();
							msg.what = -4;
							uploadHandler.sendMessage(msg);
							if (processImg()) {
								sleep(1000);
								uploadPic(this, cid);
							}
							Message msg2 = new Message();
							msg2.what = -2;
							msg2.obj = cid;
							uploadHandler.sendMessage(msg2);
							sleep(1000);
							Message msg3 = new Message();
							msg3.what = -6;
							uploadHandler.sendMessage(msg3);
						} catch (Exception e) {
							e.printStackTrace();
							Message msg = new Message();
							msg.what = 1;
							msg.obj = -1;
							handler.sendMessage(msg);
						}
					};
				};
				thread.start();
			}
		} else if (message_type.equals("2")) {
			/** 顺序 1.知道了话题id 2.提交讨论 3.提交图片 **/
			if (isUploading) {
				uploadingToast.show();
			} else {
				isUploading = true;
				location = LocationResult.getText().toString();
				if (location.equals("定位失败")) {
					location = "广东湛江";
				} else {
					location = location.replaceAll("省|市|区", "");
				}
				final Thread thread = new Thread() {
					@Override
					public void run() {
						try {
							long start = System.currentTimeMillis();
							Message msg1 = new Message();
							msg1.what = -1;
							uploadHandler.sendMessage(msg1);
							// Same posting request as type "1" but with the topic_id taken from
							// the intent.
							String cid = HttpConnect
									.doGet(SUBMIT_URL
											+ "place="
											+ UnicodeUtil
													.stringToUnicode(location)
											+ "&" + "content="
											+ UnicodeUtil.stringToUnicode(content
													.getText().toString()) + "&"
											+ "topic_id=" + topic_id + "&"
											+ "image_size="
											+ PickImageAdapter.mSelectedImage
													.size());
							// 发表失败(回复负数，网络错误时回复不是数字)
							if (Integer.parseInt(cid) < 0)
								throw new Exception("submit failed: " + cid);
							long timeFix_val = System.currentTimeMillis()
									- start;
							if (timeFix_val < 1000) {
								sleep(1000 - timeFix_val);
							}
							Message msg = new Message();
							msg.what = -4;
							uploadHandler.sendMessage(msg);
							if (processImg()) {
								sleep(1000);
								uploadPic(this, cid);
							}
							Message msg2 = new Message();
							msg2.what = -3;
							msg2.obj = cid;
							uploadHandler.sendMessage(msg2);
							sleep(1000);
							Message msg3 = new Message();
							msg3.what = -6;
							uploadHandler.sendMessage(msg3);
						} catch (Exception e) {

							e.printStackTrace();
							Message msg = new Message();
							msg.what = 2;
							msg.obj = -1;
							handler.sendMessage(msg);
						}
					};
				};
				thread.start();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// For the camera, the temp file path is added only on RESULT_OK, but the slots are rebuilt
		// in every case.
		switch (requestCode) {
		case PHOTO_REQUEST_TAKEPHOTO:// 当选择拍照时调用
			// 取消拍照时没有照片
			if (resultCode == RESULT_OK) {
				String filePath1 = tempFile.getPath();
				PickImageAdapter.mSelectedImage.add(filePath1);
			}
			updateViewFromSelectImg();
			break;

		case PHOTO_REQUEST_GALLERY:// 当选择从本地获取图片时
			// The gallery result intent is not read; the slots are rebuilt from the shared list.
			updateViewFromSelectImg();
			break;

		case UPLOAD_SUCCEED:
			this.finish();
			break;
		}

		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Rebuilds the slot grid from the shared list; it is called after each camera, gallery or
	 * remove action.
	 */
	private void updateViewFromSelectImg() {
		// 筛选是否大于9张
		picCount = PickImageAdapter.mSelectedImage.size();
		// Drops every entry from index 9 onward, e.g. 12 selections lose the last three.
		if (picCount > 9) {
			// 删除从索引为9到最后一个对象
			do {
				PickImageAdapter.mSelectedImage.remove(9);
			} while (PickImageAdapter.mSelectedImage.size() > 9);
			picCount = 9;

		}
		for (int i = 0; i < 9; i++) {
			if (i < picCount) {
				IvAddImage[i].setVisibility(View.VISIBLE);
				// Thumbnails load through the shared PickImageLoader obtained with 3 and LIFO.
				PickImageLoader
						.getInstance(3, PickImageLoader.Type.LIFO)
						.loadImage(PickImageAdapter.mSelectedImage.get(i),
								IvAddImage[i]);
			} else {
				IvAddImage[i].setVisibility(View.GONE);
			}
		}
		// With fewer than nine images, the next free slot becomes the add button; with nine there
		// is none.
		if (picCount < 9) {
			IvAddImage[picCount].setImageBitmap(null);
			IvAddImage[picCount].setBackgroundResource(R.drawable.addphoto);
			IvAddImage[picCount].setVisibility(View.VISIBLE);
		}
		// Rows follow the add-button slot: picCount 5 puts it in slot 5, which is in row 1, so two
		// rows show; picCount 6 puts it in row 2, so all three show.
		if (picCount > 5) {
			llAddImage[1].setVisibility(View.VISIBLE);
			llAddImage[2].setVisibility(View.VISIBLE);
		} else if (picCount > 2) {
			llAddImage[1].setVisibility(View.VISIBLE);
			llAddImage[2].setVisibility(View.GONE);
		} else {
			llAddImage[1].setVisibility(View.GONE);
			llAddImage[2].setVisibility(View.GONE);
		}
	}

	/* 退出事件,当用户点击了返回按钮的时候,提示是否退出 */
	private void exit() {
		String sTitle = title.getText().toString();
		String sContent = content.getText().toString();
		// Asks for confirmation only when there is text or an image; confirming clears both drafts
		// and finishes, and cancelling keeps the screen open.
		if (sTitle.length() > 0 || sContent.length() > 0 || picCount > 0) {

			dialogExit = new DialogAlert(this, false);
			dialogExit.setContent("退出", "退出此次编辑？", "确定", "取消");
			dialogExit
					.setDialogCallback(new DialogAlert.Dialogconfirm() {
						@Override
						public void dialogdo() {
							StaticData.setSPData(context,
									"post_title", "");
							StaticData.setSPData(context,
									"post_content", "");

							finish();
						}
					}, new DialogAlert.Dialogcancel() {
						@Override
						public void dialogCancel() {
						}
					});
			dialogExit.show();
		} else {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		// 关闭定位功能
		mLocationClient.stop();
		super.onStop();
	}

	private LocationClient mLocationClient;

	// 初始化
	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode);// 设置定位模式
		option.setCoorType(tempcoor);// 设置返回的定位结果坐标系
		// 600000 ms is 10 minutes.
		int span = 600000;// 设置最小间隔时间10分钟，保证在调用requestLocation时，与上一次的定位时间满足最小间隔
		option.setScanSpan(span);
		option.setIsNeedAddress(true);// 设置定位同时是否需要返回位置描述
		option.setOpenGps(true);// 设置开启卫星定位
		option.setLocationNotify(true);// 设置定位结果是否主动回调一次（不满足请求间隔，获得上次缓存位置）
		option.setIgnoreKillProcess(true);// 设置杀死进程时是否停止定位（服务停止后，定位失效）
		mLocationClient.setLocOption(option);
	}

	@SuppressLint("SimpleDateFormat")
	private String getPhotoFileName() {
		// Name is the literal IMG plus the date and time to the second, so two photos taken within
		// the same second get the same name.
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	@SuppressLint("SimpleDateFormat")
	private String getUploadFileName() {
		return "f" + System.currentTimeMillis()
				+ (int) (Math.random() * 9000 + 1000) + ".jpg";
	}

	@SuppressLint("SimpleDateFormat")
	private String getUploadFileName(String imgFormat) {
		// Math.random() * 9000 + 1000 lies in [1000, 10000), so the cast gives a 4-digit number;
		// e.g. 0.5 gives 5500.
		return "f" + System.currentTimeMillis()
				+ (int) (Math.random() * 9000 + 1000) + "." + imgFormat;
	}

	/* 当EditText内的文本被改变 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// 每改变三次保存一次草稿
		textChangeCount++;

		if (textChangeCount >= 3) {
			textChangeCount = 0;
			String sTitle = title.getText().toString();
			String sContent = content.getText().toString();
			StaticData.setSPData(context, "post_title", sTitle);
			StaticData.setSPData(context, "post_content", sContent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes to the same exit confirmation as the on-screen back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
		}
		return false;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

}
