/*
 * Collects a foster application, either family or pet shop as chosen by the "type" extra, checks
 * that every field is filled, and sends it in two steps. submit() sends the form fields as a GET
 * query on a background thread, and the handler then takes the application id the server returns
 * and uploads the ID photo for it on another thread. The photo comes from the camera or gallery
 * through selectImg and onActivityResult, which keep it in tempFile and set isSelect. The address
 * fields are filled from MapSelectActivity results. Worker threads report back only through
 * handler message codes 101 to 104 and 201.
 */
package com.dalvodor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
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
import android.widget.TextView;
import android.widget.Toast;

import com.dalvodor.data.AsyncBitmapLoader;
import com.dalvodor.data.HttpAssist;
import com.dalvodor.data.HttpConnect;
import com.dalvodor.data.StaticData;
import com.dalvodor.utils.UnicodeUtil;
import com.dalvodor.view.DialogSelect;
import com.dalvodor.view.RoundImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/** 寄养申请页面 */
public class ApplicationFormActivity extends Activity implements
		View.OnClickListener {
	private RoundImageView iv_applicationform;
	private ImageView back;
	private ImageView iv_applicationform_31, iv_applicationform_32,
			iv_applicationform_photo;
	private TextView title, tv_appform_nametext;
	private LinearLayout rg_applicationform31, rg_applicationform32,
			ly_appform_sex;
	
	private Button btn_applicationform_submit;
	private EditText ed_applicationform_content, ed_applicationform_name,
			ed_applicationform_street,ed_applicationform_advantage;
	private TextView ed_applicationform_province, ed_applicationform_city, ed_applicationform_district;
	private DialogSelect dialog;
	private AsyncBitmapLoader asyncBitmapLoader = new AsyncBitmapLoader();
	/**
	 * Becomes true only after a camera shot returns RESULT_OK or a gallery pick yields a file
	 * path; the submit button refuses to send until then.
	 */
	private boolean isSelect = false;
	private Toast toastErr;
	/**
	 * These statics outlive the activity instance, so sex keeps the last choice and the
	 * coordinates keep the last map pick when the form is opened again in the same process.
	 */
	private static String type;
	private static String sex = UnicodeUtil.stringToUnicode("男");
	private static String name = "";
	private static String content = "";
	private static String province = "";
	private static String city = "";
	private static String district = "";
	private static String street = "";
	private static String advantage = "";
	private static String id = "";
	/**
	 * Copies of the StaticData coordinates taken once, when the class is first loaded; later they
	 * change only through a map selection result.
	 */
	private static double longitude = StaticData.longitude;
	private static double latitude = StaticData.latitude;
	private final static int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
	private final static int PHOTO_REQUEST_GALLERY = 2;// 本地相册
	private final static int PHOTO_REQUEST_CUT = 3;
	/**
	 * Built when the instance is constructed, so its name carries the construction time; the
	 * camera writes into this file, and a gallery pick replaces it with the chosen image's own
	 * file.
	 */
	private File tempFile = new File(StaticData.getCacheDir(),
			getPhotoFileName());// 证件照文件
	private String userLogoImgName = "";
	private static final String UPLOAD_HOME_DATA_URL = "http://www.foster-app.example/appServlet/applyForFosterPersonalAction.action?";
	private static final String UPLOAD_HOME_IMG_URL = "http://www.foster-app.example/appServlet/uploadFosterPersonalApplicationImageAction.action?";
	private static final int WIDTH = 60;
	private static final int HEIGHT = 80;
	private String address = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_application_form);
		initDate();
		initView();
	}
	private void initDate(){
		// The starting intent must carry extras with a "type" string, because initView and submit
		// call type.equals on it; "1" means a family application and "2" a pet shop application.
		type = getIntent().getExtras().getString("type");
	}
	/**
	 * 初始化组件和控件操作
	 */
	private void initView() {
		iv_applicationform = (RoundImageView) findViewById(R.id.iv_applicationform);
		back = (ImageView) findViewById(R.id.back_img);
		iv_applicationform_31 = (ImageView) findViewById(R.id.iv_applicationform_31);
		iv_applicationform_32 = (ImageView) findViewById(R.id.iv_applicationform_32);
		title = (TextView) findViewById(R.id.title_tv);
		tv_appform_nametext = (TextView) findViewById(R.id.tv_appform_nametext);
		iv_applicationform_photo = (ImageView) findViewById(R.id.iv_applicationform_photo);
		rg_applicationform31 = (LinearLayout) findViewById(R.id.rg_applicationform31);
		rg_applicationform32 = (LinearLayout) findViewById(R.id.rg_applicationform32);
		ly_appform_sex=(LinearLayout) findViewById(R.id.ly_appform_sex);
		btn_applicationform_submit = (Button) findViewById(R.id.btn_applicationform_submit);
		ed_applicationform_content = (EditText) findViewById(R.id.ed_applicationform_content);
		ed_applicationform_name     =  (EditText) findViewById(R.id.ed_applicationform_name);
		ed_applicationform_province =  (TextView) findViewById(R.id.ed_applicationform_province);
		ed_applicationform_city =  (TextView) findViewById(R.id.ed_applicationform_city);
		ed_applicationform_street =  (EditText) findViewById(R.id.ed_applicationform_street);
		ed_applicationform_advantage =  (EditText) findViewById(R.id.ed_applicationform_advantage);
		ed_applicationform_district = (TextView) findViewById(R.id.ed_applicationform_district);
		
		

		back.setOnClickListener(this);
		btn_applicationform_submit.setOnClickListener(this);
		rg_applicationform31.setOnClickListener(this);
		rg_applicationform32.setOnClickListener(this);
		iv_applicationform_photo.setOnClickListener(this);
		ed_applicationform_province.setOnClickListener(this);
		ed_applicationform_city.setOnClickListener(this);
		ed_applicationform_street.setOnClickListener(this);
		ed_applicationform_district.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);

		// Any other type value leaves the title and name label as the layout sets them.
		if (type.equals("1")) {
			tv_appform_nametext.setText("姓    名：");
			title.setText("家庭寄养申请");
		} else if (type.equals("2")) {
			title.setText("宠物店寄养申请");
			tv_appform_nametext.setText("店    名：");
		}
		/** 如果当前图片不为空 */
		iv_applicationform = (RoundImageView) findViewById(R.id.iv_applicationform);
		// A bitmap already held by UserInfoLogoActivity wins; otherwise the user's image URL is
		// loaded, and the launcher icon is the fallback when there is neither.
		if (UserInfoLogoActivity.userLogoBm != null) {
			iv_applicationform.setImageBitmap(UserInfoLogoActivity.userLogoBm);
		} else if (StaticData.user.getImage_url() != null
				&& !StaticData.user.getImage_url().equals("")) {
			// 更新图标
			asyncBitmapLoader = new AsyncBitmapLoader();
			// A non-null return is a bitmap already at hand and is shown at once; on null the
			// launcher icon stays as a placeholder, and the callback later sets whatever bitmap it
			// is given.
			Bitmap cachedBitmap = asyncBitmapLoader.loadBitmap(
					iv_applicationform, StaticData.user.getImage_url(),
					new AsyncBitmapLoader.ImageCallBack() {
						@Override
						public void imageLoad(ImageView imageView, Bitmap bitmap) {
							imageView.setImageBitmap(bitmap);
						}
					});
			if (cachedBitmap != null) {
				iv_applicationform.setImageBitmap(cachedBitmap);
			} else {
				iv_applicationform.setImageResource(R.drawable.ic_launcher);
			}
		} else {
			iv_applicationform.setImageResource(R.drawable.ic_launcher);
		}
		// Made once here and reused, so repeated taps on submit without a photo reuse the same
		// toast.
		toastErr = Toast.makeText(getApplicationContext(), "请选取证件照",
				Toast.LENGTH_SHORT);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.rg_applicationform31:
				iv_applicationform_31.setImageResource(R.drawable.ok_select);
				iv_applicationform_32.setImageResource(R.drawable.ok_noselect);
				// The sex value is stored in the form stringToUnicode produces, matching how
				// submit encodes the other text fields.
				sex = UnicodeUtil.stringToUnicode("男");
				break;
	        case R.id.rg_applicationform32:
				iv_applicationform_32.setImageResource(R.drawable.ok_select);
				iv_applicationform_31.setImageResource(R.drawable.ok_noselect);
				sex = UnicodeUtil.stringToUnicode("女");
				break;
			case R.id.ed_applicationform_province:
			{
				// All three address fields open the same map picker with different request codes;
				// onActivityResult fills the address from the result code RESULT_SELECTED,
				// whatever the request code was.
				Intent i4 = new Intent(this, MapSelectActivity.class);
				Bundle bundle = new Bundle();
				i4.putExtras(bundle);
				startActivityForResult(i4, 4);
				break;
			}
			case R.id.ed_applicationform_city:
			{
				Intent i = new Intent(this, MapSelectActivity.class);
				Bundle bundle = new Bundle();
				i.putExtras(bundle);
				startActivityForResult(i, PHOTO_REQUEST_TAKEPHOTO);
				break;
			}
			case R.id.ed_applicationform_district:
			{
				Intent i3 = new Intent(this, MapSelectActivity.class);
				Bundle bundle = new Bundle();
				i3.putExtras(bundle);
				startActivityForResult(i3, PHOTO_REQUEST_CUT);
				break;
			}
			case R.id.iv_applicationform_photo: {
				selectImg();
				break;
			}
	
				
			case R.id.btn_applicationform_submit: {
				// Checks run in a fixed order (name, the four address fields, introduction,
				// advantage, photo) and only the first failure is reported; submit runs only when
				// all pass.
				if(ed_applicationform_name.getText().toString().equals("")) {
					if (type.equals("1")) {
						Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
					}else if (type.equals("2")) {
						Toast.makeText(this, "请输入店名", Toast.LENGTH_SHORT).show();
					}
					break;
				}else if(ed_applicationform_province.getText().toString().equals("")||ed_applicationform_city.getText().toString().equals("")||ed_applicationform_street.getText().toString().equals("")||ed_applicationform_district.getText().toString().equals("")){
					Toast.makeText(this, "请输入详细地址", Toast.LENGTH_SHORT).show();
					break;
				 }else if(ed_applicationform_content.getText().toString().equals("")) {
					Toast.makeText(this, "请输入简介内容", Toast.LENGTH_SHORT).show();
					break;
				}else if(ed_applicationform_advantage.getText().toString().equals("")) {
					Toast.makeText(this, "请输入优势内容", Toast.LENGTH_SHORT).show();
					break;
				}else if (!isSelect) {
					toastErr.show();
					break;
				}
					submit();
					break;
				}
			case R.id.back_img: {
				finish();
				break;
			}
		default:
			break;
		}
	}

	/** 选择证件照 */
	private void selectImg() {
		dialog = new DialogSelect(this, R.style.dialog_select,
				new DialogSelect.LeaveDialogListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						// Entry 0 of the option list opens the gallery picker and entry 1 the
						// camera; the dialog is cancelled after either choice.
						case 0: {// 选择图片
							try {
								Intent intent = new Intent(
										Intent.ACTION_PICK, null);
								intent.setDataAndType(
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										"image/*");
								startActivityForResult(intent,
										PHOTO_REQUEST_GALLERY);
							} catch (ActivityNotFoundException e) {
							}
							break;
						}
						case 1: {// 拍照获取
							try {
								Intent intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								// The camera is told to write the full image into tempFile, so on
								// success the picture is read back from that file, not from the
								// returned intent.
								intent.putExtra(
										MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(tempFile));
								startActivityForResult(intent,
										PHOTO_REQUEST_TAKEPHOTO);
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
						} 
						}
						// Reached after both choices, including when starting the picker failed,
						// so the dialog always closes.
						dialog.cancel();
					}
				}, "添加证件照", new String[] { "选择图片", "拍照获取" }, -1);
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			switch (requestCode) {
			case PHOTO_REQUEST_TAKEPHOTO: {// 当选择拍照时调用
				// 只有拍照成功时才算已选取证件照
				if (resultCode == RESULT_OK) {
					iv_applicationform_photo.setImageURI(Uri.fromFile(tempFile));
					isSelect = true;
				}
				break;
			}
			case PHOTO_REQUEST_GALLERY: {// 当选择从本地获取图片时
				// 做非空判断，取消选择时便不会报异常
				if (data != null) {
					Uri originalUri = data.getData(); // 获得图片的uri
					String[] proj = { MediaStore.Images.Media.DATA };
					// Looks up the file path behind the content URI through the DATA column; a
					// null cursor or missing column throws and lands in the catch below.
					Cursor cursor = managedQuery(originalUri, proj, null, null,
							null);
					int column_index = cursor.getColumnIndexOrThrow("_data");
					cursor.moveToFirst();
					String path = cursor.getString(column_index); // 根据索引值获取图片路径
					
					// The upload later sends this file, so the gallery image is uploaded in place
					// of the preallocated camera file.
					tempFile = new File(path);
					// 取得图片文件后才算已选取证件照(取不到路径时上面抛出异常)
					isSelect = true;
					iv_applicationform_photo.setImageURI(data.getData());
				}
				break;
			}
			}
			// Checked for every request code. The map picker's extras supply the address parts and
			// coordinates, which go to the static fields and are shown in the four address views.
			if (resultCode == MapSelectActivity.RESULT_SELECTED) {
				Bundle reData = data.getExtras();
				address = reData.getString("address");
				longitude = reData.getDouble("longitude");
				latitude = reData.getDouble("latitude");
				province = reData.getString("province");
				city = reData.getString("city");
				district = reData.getString("district");
				street = reData.getString("street");
				Log.e("nimabi", "aaa latitude:" + latitude + "lon:" + longitude);

				Log.e("nimabi", address + "aaa");

				// submit reads these views again, so what they show is what gets sent for the
				// address.
				ed_applicationform_province.setText(province);
				ed_applicationform_city.setText(city);
				ed_applicationform_district.setText(district);
				ed_applicationform_street.setText(street);

			}
		} catch (Exception e) {
			// Any failure above, such as a null intent or cursor, is swallowed after passing the
			// result to the superclass, so a bad pick leaves the form as it was.
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Created with the activity on the main thread, so these cases run there and may touch views;
	 * the worker threads in submit and the upload threads talk to the UI only through it.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what){
		        case 101:{
		        	id = msg.obj + "";
					// The server response must be a decimal integer string for parseInt; a
					// response of "12" uploads the photo for application 12, and a negative value
					// shows an error toast.
					final int applicationId = Integer.parseInt(id);
					/** 开始上传家庭寄养图片 */
					if (applicationId >= 0) {
						new Thread() {
							public void run() {
								// An upload response of exactly "0" counts as success (message
								// 103, which closes the form); any other response gives 104 and
								// the form stays open for another try.
								String res = HttpAssist.uploadFile(
										UPLOAD_HOME_IMG_URL + "application_id="
												+ applicationId, tempFile);
								Message msg = new Message();
								if (res.equals("0")) {
									msg.what = 103;
								} else {
									msg.what = 104;
								}
								handler.sendMessage(msg);
							};
						}.start();
					} else if(applicationId < 0){
						Toast.makeText(ApplicationFormActivity.this, "出错",
								Toast.LENGTH_SHORT).show();
					}
		        	break;
		        }
				// Sent by submit when anything in its background work throws.
				case 102:{
					Toast.makeText(ApplicationFormActivity.this, "出错",
							Toast.LENGTH_SHORT).show();
					break;
				}
				case 103:{
					Toast.makeText(getApplicationContext(), "提交成功",
							Toast.LENGTH_SHORT).show();
					finish();
					break;
				}
				case 104:{
					Toast.makeText(getApplicationContext(), "提交失败，请重新提交",
							Toast.LENGTH_SHORT).show();
					break;
				}
				// The pet shop reply is handled like 101: its photo goes to the same image upload
				// URL, and the outcome comes back as 103 or 104.
				case 201:{
					id = msg.obj + "";
					final int applicationId = Integer.parseInt(id);
					/** 开始上传宠物店寄养图片 */
					if (applicationId >= 0) {
						new Thread() {
							public void run() {
								String res = HttpAssist.uploadFile(
										UPLOAD_HOME_IMG_URL + "application_id="
												+ applicationId, tempFile);
								Message msg = new Message();
								if (res.equals("0")) {
									msg.what = 103;
								} else {
									msg.what = 104;
								}
								handler.sendMessage(msg);
							};
						}.start();
					} else if(applicationId < 0){
						Toast.makeText(ApplicationFormActivity.this, "出错",
								Toast.LENGTH_SHORT).show();
					}
					break;
				}
			
			}
			return false;
		}
	});
	/**
	 * Runs the request off the main thread. Its outcome is one handler message: 101 for a family
	 * reply, 201 for a pet shop reply, or 102 on any exception.
	 */
	private void submit() {
		new Thread() {
			public void run() {
				try {
					// Each text field is run through stringToUnicode before it is put in the query
					// string; the coordinates are appended as plain doubles.
					name = UnicodeUtil.stringToUnicode(ed_applicationform_name.getText().toString());
					content = UnicodeUtil.stringToUnicode(ed_applicationform_content.getText().toString());
					province = UnicodeUtil.stringToUnicode(ed_applicationform_province.getText().toString());
					city = UnicodeUtil.stringToUnicode(ed_applicationform_city.getText().toString());
					street = UnicodeUtil.stringToUnicode(ed_applicationform_street.getText().toString());
					district = UnicodeUtil.stringToUnicode(ed_applicationform_district.getText().toString());
					advantage = UnicodeUtil.stringToUnicode(ed_applicationform_advantage.getText().toString());
					
					// The two branches differ only in the type parameter sent (0 for a family, 1
					// for a pet shop) and in the message code posted.
					if (type.equals("1")) {
						String result = HttpConnect
								.doGet(UPLOAD_HOME_DATA_URL +
										"username="+name+
										"&sex="+sex+
										"&content="+content +
										"&province="+province+
										"&city="+city+
										"&street="+street+
										"&district="+district+
										"&longitude="+longitude+
										"&latitude="+latitude+
										"&advantage="+advantage+
										"&certification=0"+
										"&type=0");
						Message msg = new Message();
						msg.what = 101;
						msg.obj = result;
						handler.sendMessage(msg);
					} else if (type.equals("2")) {
						String result = HttpConnect
								.doGet(UPLOAD_HOME_DATA_URL +
										"username="+name+
										"&sex="+sex+
										"&content="+content +
										"&province="+province+
										"&city="+city+
										"&street="+street+
										"&district="+district+
										"&longitude="+longitude+
										"&latitude="+latitude+
										"&advantage="+advantage+
										"&certification=0"+
										"&type=1");
						Message msg = new Message();
						msg.what = 201;
						msg.obj = result;
						handler.sendMessage(msg);

					}
				} catch (Exception ex) {
					Message msg = new Message();
					msg.what = 102;
					handler.sendMessage(msg);
				}
			};
		}.start();
	}

	@Override
	public void finish() {
		super.finish();
	}

	@SuppressLint("SimpleDateFormat")
	private String getPhotoFileName() {
		// Yields a name of the form IMG_ followed by the date as yyyyMMdd, an underscore, the time
		// as HHmmss, and .jpg; two instances built within the same second get the same name.
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@SuppressLint("SimpleDateFormat")
	private String getUploadFileName(String imgFormat) {
		// Joins u, the current milliseconds, and a random number from 1000 to 9999, then the
		// extension; for example, Math.random() returning 0.5 gives 1000 + 4500 = 5500.
		return "u" + System.currentTimeMillis()
				+ (int) (1000.0 + Math.random() * 9000.0) + "." + imgFormat;
	}

}
