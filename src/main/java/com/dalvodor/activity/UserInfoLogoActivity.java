/*
 * Replaces the user's avatar. The user picks a gallery image or takes a photo into tempFile, and
 * both go through the system crop action at SIZE×SIZE with a 1:1 ratio. setPicToView shows the
 * returned bitmap, saves it to the cache directory under a generated name and keeps it in
 * userLogoBmTemp. Submitting uploads that file on a background thread. On success the handler
 * publishes the bitmap through the static userLogoBm, which UserInfoActivity reads, and closes the
 * screen; on failure it clears userLogoBm.
 */
package com.dalvodor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvodor.data.AsyncBitmapLoader;
import com.dalvodor.data.HttpAssist;
import com.dalvodor.data.StaticData;
import com.dalvodor.utils.BitmapUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 *	更换头像
 *	裁剪头像
 *
 */
public class UserInfoLogoActivity extends Activity implements View.OnClickListener {
	private static final String UOLOAD_LOGO_URL = "http://www.petclub.example/appServlet/uploadUserImageAction.action";

	private LinearLayout llAblum;
	private LinearLayout llPhoto;
	private ImageView ivUserLogo;
	private Button btnSubmit;
	
	/**
	 * Named when the activity object is built, before onCreate, so every capture in one instance
	 * writes to the same timestamped file.
	 */
	private File tempFile = new File(StaticData.getCacheDir(), getPhotoFileName());	// 拍照保存的临时文件
	/**
	 * Static, so it outlives this activity and is shared with UserInfoActivity; it is set only
	 * after the server confirms an upload.
	 */
	public static Bitmap userLogoBm = null;	// 头像
	private Bitmap userLogoBmTemp = null;	// 头像缓存
	/**
	 * Empty until a crop succeeds; the submit button checks it and refuses to upload with no image
	 * chosen.
	 */
	private String userLogoImgName = ""; // 待上传的头像文件名
	private Toast toastErr; // 错误提示
	
	/**
	 * Width and height of the square crop output, in pixels.
	 */
	private static final int SIZE = 128;
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1; 		// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2; 		// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3; 			// 裁剪

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info_logo);

		llAblum = (LinearLayout) findViewById(R.id.ll_user_logo_album);
		llPhoto = (LinearLayout) findViewById(R.id.ll_user_logo_photo);
		ivUserLogo = (ImageView) findViewById(R.id.iv_user_logo);
		btnSubmit = (Button) findViewById(R.id.btn_submit);

		llAblum.setClickable(true);
		llPhoto.setClickable(true);
		llAblum.setOnClickListener(this);
		llPhoto.setOnClickListener(this);
		ivUserLogo.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
	
		initTitleBar();
		
		AsyncBitmapLoader imgLoader = new AsyncBitmapLoader();// 创建一个对象
		String imgUrl = StaticData.user.getImage_url();
		if (userLogoBm != null) {
			ivUserLogo.setImageBitmap(userLogoBm);
		} else if (imgUrl.length() > 0) {
			if (imgUrl.charAt(0) == '/')
				imgUrl = imgUrl.substring(1, imgUrl.length());
			Bitmap bm = imgLoader.loadBitmap(ivUserLogo, imgUrl, new AsyncBitmapLoader.ImageCallBack() {
				@Override	// 回调方法
				public void imageLoad(ImageView imageView, Bitmap bitmap) {
					imageView.setImageBitmap(bitmap);
				}
			});
			if (null != bm) {
				ivUserLogo.setImageBitmap(bm);
			}
		} else {
			ivUserLogo.setImageResource(R.drawable.ic_launcher);// 默认头像
		}
		
		// Created once and shown again on each submit with no image.
		toastErr = Toast.makeText(getApplicationContext(), "请选取图片" , Toast.LENGTH_SHORT);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked. The camera case always starts a crop of tempFile, and the
		// other two cases go on only when data is present.
		switch (requestCode) {
		case PHOTO_REQUEST_TAKEPHOTO: //拍照
			startPhotoZoom(Uri.fromFile(tempFile), SIZE);
			break;
		case PHOTO_REQUEST_GALLERY: //相册
			if (data != null)
				startPhotoZoom(data.getData(), SIZE);
			break;
		case PHOTO_REQUEST_CUT:	 //裁剪完
			if (data != null)
				setPicToView(data);
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {

		((TextView) findViewById(R.id.title_tv)).setText("更换头像");
		ImageView titleBtnBack = (ImageView) findViewById(R.id.back_img);
		titleBtnBack.setVisibility(View.VISIBLE);
		titleBtnBack.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		if (v == llAblum) {
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
		} else if (v == llPhoto) { // 拍照
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// 下面这句指定调用相机拍照后的照片存储的路径
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
			startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
		} else if (v.getId() == R.id.back_img) {
			finish();
		} else if (v == btnSubmit) {	//点击确定
			if(userLogoImgName.equals("")){
				toastErr.show();
			}else{
				Toast.makeText(getApplicationContext(), "正在上传头像" , Toast.LENGTH_SHORT).show();
				
				new Thread(){
					public void run() {
						// Rebuilds the path from the cache directory and name that setPicToView
						// used to save the file.
						String fn = StaticData.getCacheDir() + "/" + userLogoImgName;
						String str = HttpAssist.uploadFile(UOLOAD_LOGO_URL, new File(fn));
						Message msg = new Message();
						// Only the reply '0' counts as success; anything else sends 1.
						if (str.equals("0")) {
							msg.what = 0;
						} else {
							msg.what = 1;
						}
						handler.sendMessage(msg);
					};
				}.start();
			}
		}
	}
	
	/**
	 * 裁剪图片
	 */
	private void startPhotoZoom(Uri uri, int size) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		// Asks the crop screen to put the bitmap in the result extras under 'data', where
		// setPicToView reads it.
		intent.putExtra("return-data", true);

		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}
	
	/**
	 * 保存裁剪之后的图片数据
	 */
	private void setPicToView(Intent picdata) {
		Bundle bundle = picdata.getExtras();
		if (bundle != null) {
			Bitmap photo = bundle.getParcelable("data");
			ivUserLogo.setImageBitmap(photo);
			// Each crop gets a new name, so only the latest saved crop is uploaded.
			userLogoImgName = getUploadFileName("jpg");	// jpg/png
			BitmapUtils.saveBitmap(photo, StaticData.getCacheDir(), userLogoImgName);	//保存照片
			userLogoBmTemp = photo;	//缓存头像
		}
	}

	@SuppressLint("SimpleDateFormat")
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted IMG is literal, giving names in the form IMG_yyyyMMdd_HHmmss.jpg.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}
	
	@SuppressLint("SimpleDateFormat")
	private String getUploadFileName(String imgFormat) {
		// Concatenates 'u', the epoch milliseconds and a random number from 1000 to 9999 (1000
		// plus a value in [0, 9000), truncated). For example, millis 123 and random 4321 give
		// u1234321.jpg.
		return "u" + System.currentTimeMillis() + (int) (1000 + Math.random() * 9000) + "." + imgFormat;
	}

	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0) {
				Toast.makeText(getApplicationContext(), "设置头像成功", Toast.LENGTH_SHORT).show();
				// Lets UserInfoActivity's onResume show the cropped bitmap without loading it from
				// the server.
				userLogoBm = userLogoBmTemp;	//即时更改头像
				finish();
			} else {
				Toast.makeText(getApplicationContext(), "设置头像失败", Toast.LENGTH_SHORT).show();
				// Once cleared, the avatar screens fall back to loading the image from the user's
				// image URL.
				userLogoBm = null;
			}
			return false;
		}
	});

}
