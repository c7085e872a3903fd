/*
 * Registration form for a station account backed by an identity document: account, password twice,
 * phone, optional email, document type and number, and a photo of the document. The photo comes
 * from the gallery or the camera through startActivityForResult, is shown in the form and is saved
 * as a PNG in the app cache directory under a generated name. All values are gathered in the
 * static inputData array; submit() validates it, then on a worker thread uploads the cached photo
 * and sends the fields as a GET query that carries the photo's file name.
 */
package com.dalvodor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvodor.data.HttpAssist;
import com.dalvodor.data.HttpConnect;
import com.dalvodor.view.DialogSelect;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

/**
 * 用户注册-爱心站注册页面
 *
 */

public class RegStationActivity extends Activity implements View.OnClickListener {
    
    private EditText etUsername;	//账户
    private EditText etPsw;
    private EditText etPsw2;		//确认密码
    private EditText etPhone;
    private EditText etEmail;
    
    private EditText etId;
    private ImageView ivPhoto;
    private TextView tvIdType;		//证件类型
    private TextView tvPhotoTips;
    private Button btnSubmit;
    private LinearLayout llType;
    
    /**
     * Slots by index: 0 account, 1 password, 2 confirmation, 3 phone, 4 email, 5 document type
     * ("0" or "1"), 6 document number, 7 cached photo file name. Being static, it is shared by
     * every instance of this activity, which is why onCreate resets slots 5 and 7.
     */
    private static String[] inputData={"","","","","",
	"","",""};
    
    String uploadURL="http://192.168.199.159:8080/loveStationMsg/jsps/uploadOrganizationImage";
    String RequestURL="http://192.168.199.159:8080/loveStationMsg/jsps/organizationRegist"; 
   
    private DialogSelect dialog;
    
    private File f;
    private File tempFile = new File(Environment.getExternalStorageDirectory(), getPhotoFileName());  
    /**
     * Index into dialogSelectStr of the chosen document type; it also sets the title of the photo
     * dialog.
     */
    private int dialogSelect=0;
    private String[] dialogSelectStr={"身份证","营业执照"};
    
    private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照  
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择  
    private Bitmap bmp=null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_station);
        
        etUsername=(EditText)findViewById(R.id.et_reg_username);
        etPsw=(EditText)findViewById(R.id.et_reg_psw);
        etPsw2=(EditText)findViewById(R.id.et_reg_psw_2);
        etPhone=(EditText)findViewById(R.id.et_reg_phone);
        etEmail=(EditText)findViewById(R.id.et_reg_email);
        
        etId=(EditText)findViewById(R.id.et_reg_id);
        ivPhoto=(ImageView)findViewById(R.id.iv_reg_photo);
        tvIdType=(TextView)findViewById(R.id.tv_reg_class);
        tvPhotoTips=(TextView)findViewById(R.id.tv_reg_photo);
        btnSubmit=(Button)findViewById(R.id.btn_reg_submit);
        llType=(LinearLayout)findViewById(R.id.ll_reg_class);
        
        initTitleBar();
        
        llType.setClickable(true);
        llType.setOnClickListener(this);
        ivPhoto.setOnClickListener(this);
        tvPhotoTips.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        
        // The type defaults to "0", the first entry of dialogSelectStr, which matches the starting
        // value of dialogSelect.
        inputData[5]="0";   //证件类型
        inputData[7]="";    //证件照片名，选取照片前为空，提交时算作未填
    }
    
    //初始化标题栏“<-爱心站用户注册”
    private void initTitleBar() {
	TextView titleTv = (TextView) findViewById(R.id.title_tv);
	titleTv.setText("爱心站用户注册");
	ImageView titleBtnBack = (ImageView) findViewById(R.id.back_img);
	titleBtnBack.setVisibility(View.VISIBLE);
	titleBtnBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
	// The back arrow is matched by id, the other controls by view reference.
	if(v.getId()==R.id.back_img){
	    finish();
	}else if(v==llType){
	    selectIdType();
	}else if(v==ivPhoto||v==tvPhotoTips){
	    selectUploadImg();
	}else if(v==btnSubmit){
	    submit();
	}
    }
    /*
     * 照片选择
     */
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
   	// A result without an Intent leaves the form and the current bitmap untouched; otherwise the
   	// earlier bitmap is recycled before a new one is assigned.
   	if(data!=null){
	   	if(bmp!=null){
	   		bmp.recycle();
	   	}
		switch (requestCode) {  
		case PHOTO_REQUEST_TAKEPHOTO:// 当选择拍照时调用  
			// The camera intent sets no output URI, so the picture arrives as a bitmap in the
			// "data" extra.
			bmp=(Bitmap) data.getExtras().get("data");
		break;  
	    case PHOTO_REQUEST_GALLERY:// 当选择从本地获取图片时  
		    Uri uri = data.getData();
		    ContentResolver cr = this.getContentResolver();
		    try
		     {
		       // Gallery results carry a content URI, which is decoded through the
		       // ContentResolver.
		       bmp = BitmapFactory.decodeStream(cr.openInputStream(uri));
		     } catch (Exception e)
		     {
		      e.printStackTrace();
		     }
		break;  
	    default:
		return;
		    }
		//setting decoded image on imageview
		Drawable drawable=new BitmapDrawable(bmp);
		ivPhoto.setBackgroundDrawable(drawable);
		ivPhoto.setVisibility(View.VISIBLE);
		tvPhotoTips.setVisibility(View.INVISIBLE);
		
		//generating image file name and storing it to inputData
		inputData[7]= System.currentTimeMillis() + ""
  			  + (new Random().nextInt(9000) + 1000) + ".png";
		//creating new file object
		f= new File(this.getApplicationContext().getCacheDir(),inputData[7]);
		try {
			//creating a new empty file in the cache dir (if it does not exist, otherwise doing nothing)
			f.createNewFile();
			Bitmap bitmap=bmp;
			
			//Converting bitmap to byte array
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos); //q- Quality is ignored for PNG  //
			byte[] bitmapdata = bos.toByteArray(); 
			
			// The cache file f is the one submit() uploads, so it holds the bytes of the most
			// recently chosen photo.
			FileOutputStream fos = new FileOutputStream(f);
			fos.write(bitmapdata);//writing byte array to file object
			fos.close();//closing file object
	       } catch (Exception e) {e.printStackTrace();}
		
		super.onActivityResult(requestCode, resultCode, data);  
    }
    }
    
    /**
     * Every slot except the email must be non-empty; slot 7 stays empty until a photo has been
     * saved, so a photo is required, while slot 5 always holds a type. Only after that are
     * password and confirmation compared.
     */
    public void submit(){
	inputData[0]=etUsername.getText().toString();
	inputData[1]=etPsw.getText().toString();
	inputData[2]=etPsw2.getText().toString();
	inputData[3]=etPhone.getText().toString();
	inputData[4]=etEmail.getText().toString();
	
	inputData[6]=etId.getText().toString();
	
	boolean isInfoNull=false;
	for(int i=0;i<inputData.length;i++){
	    if(i!=4)	//除了 email
	        if(inputData[i]==null||inputData[i].equals("")){
	           isInfoNull=true;
	        }
	}
	if(isInfoNull){
	    Toast.makeText(getApplicationContext(),"请填写完整信息", Toast.LENGTH_SHORT).show();
	}
	else {
		if(!inputData[1].equals(inputData[2])){
			Toast.makeText(getApplicationContext(),"密码与确认密码不一致", Toast.LENGTH_SHORT).show();
		}
		else{
			// Runs on a background thread: the photo file is uploaded first, then the GET request
			// with the same file name is sent.
			new Thread(){
				@Override
				public void run() {
					String par="?account="+inputData[0]
						+"&password="+inputData[1]
						+"&tel="+inputData[3]
						+"&email="+inputData[4]
						+"&type="+inputData[5]
						+"&identity="+inputData[6]
						+"&imageName="+inputData[7];
				   
					HttpAssist.uploadFile(uploadURL, f);
					HttpConnect.doGet(RequestURL + par);
				}
			}.start();
		}
	}
    }
    
    /*
     * 选择证件类型（身份证；营业执照）
     */
    public void selectIdType(){
	dialog=new DialogSelect(this,R.style.dialog_select, new DialogSelect.LeaveDialogListener() {
	    @Override
	    public void onClick(View v) {
		// The clicked view's id is read as the option index: 0 selects the first document type and
		// 1 the second; any other id keeps the earlier choice, and the label is refreshed and the
		// dialog closed either way.
		switch (v.getId()) {
		case 0:
		    dialogSelect=0;
		    inputData[5]="0";
		    break;
		case 1:
		    dialogSelect=1;
		    inputData[5]="1";
		    break;
		default:
		    break;
		}
		tvIdType.setText(dialogSelectStr[dialogSelect]);
		dialog.cancel();
	    }
	},"证件类型",dialogSelectStr,dialogSelect);
	dialog.show();
    }

    /*
     * 上传照片的方式（相册；相机）
     */
    public void selectUploadImg(){
	dialog=new DialogSelect(this,R.style.dialog_select, new DialogSelect.LeaveDialogListener() {
	    @Override
	    public void onClick(View v) {
		// Option 0 opens the image picker on external images with PHOTO_REQUEST_GALLERY, option 1
		// the camera with PHOTO_REQUEST_TAKEPHOTO; onActivityResult tells the two apart by these
		// request codes.
		switch (v.getId()) {
		case 0:
		    Intent intentcamera = new Intent(Intent.ACTION_PICK, null);  
                    intentcamera.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
                    		"image/*");  
                    RegStationActivity.this.startActivityForResult(intentcamera, PHOTO_REQUEST_GALLERY); 
		    break;
		case 1:
			Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);  
		    RegStationActivity.this.startActivityForResult(cameraIntent, PHOTO_REQUEST_TAKEPHOTO);  
		    break;
		default:
		    break;
		}
		dialog.cancel();
	    }
	},dialogSelectStr[dialogSelect]+"照片",new String[]{"从相册中选择","拍照获取"},-1);
	dialog.show();
    }
    
    @SuppressLint("SimpleDateFormat")
    private String getPhotoFileName() {  
	return System.currentTimeMillis()+""+(new Random().nextInt(9000)+1000)+".png";
    }    
}
