/*
 * Shows details of an available app update from a JSON string passed in the starting intent's
 * "str" extra, and on request hands its download address to the system DownloadManager. Gson maps
 * the JSON onto UpdateInfo, whose src field supplies the address. The screen closes itself if
 * there is no string or no address.
 */
package com.dalvodor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dalvodor.bean.UpdateInfo;

public class SettingUpdateActivity extends Activity implements View.OnClickListener {
	private Button btnDl;
	private TextView tvSize,tvTime,tvVersion,tvFeature;
	private UpdateInfo update=null;
	private String src;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_update);
		btnDl=(Button)findViewById(R.id.btn_update_download);
		tvSize=(TextView)findViewById(R.id.tv_update_size);
		tvTime=(TextView)findViewById(R.id.tv_update_time);
		tvVersion=(TextView)findViewById(R.id.tv_update_version);
		tvFeature=(TextView)findViewById(R.id.tv_update_feature);
		btnDl.setOnClickListener(this);
		
		initTitleBar();
		//将收到的JSON转化为对象从中取值
		Intent intent=getIntent();
		String str=intent.getExtras().getString("str");
		// finish() does not end onCreate, so the parsing below still runs. Any exception from it
		// is caught and leaves src null.
		if(str==null||str.equals(""))
			finish();
		Gson gson=new Gson();
		try
		{
			update=gson.fromJson(str, UpdateInfo.class);
			tvSize.setText("安装包大小 : "+update.getSize());
			tvTime.setText("更新日期 : "+update.getTime());
			tvVersion.setText("V"+update.getVersion()+"正式发布！");
			// Pipes in the feature text become line breaks, so "a|b" shows as two lines.
			tvFeature.setText(update.getFeature().replace("|", "\n"));
			src=update.getSrc();
		} catch (Exception e)
		{
			e.printStackTrace();
			Log.e("--", "[JSON] cast Err");
		}
		if (src == null) // 没有下载地址，无可下载
			finish();
		
	}
	
	private void initTitleBar()
	{
		((TextView)findViewById(R.id.title_tv)).setText("版本更新");
		ImageView titleBtnBack = (ImageView) findViewById(R.id.back_img);
		titleBtnBack.setVisibility(View.VISIBLE);
		titleBtnBack.setOnClickListener(this);
	}

	@SuppressLint("NewApi") 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.btn_update_download:
			// The file name is everything after the last slash; for example, .../app.apk gives
			// app.apk. An address with no slash keeps the whole string, since lastIndexOf returns
			// -1 and the start becomes 0.
			String name = src.substring(src.lastIndexOf("/")+1,src.length());
			
			Toast.makeText(getApplicationContext(), "开始下载", Toast.LENGTH_SHORT).show();
			DownloadManager dowbloadManager=(DownloadManager) getSystemService(DOWNLOAD_SERVICE);
			
			Uri uri = Uri.parse(src);
			
			DownloadManager.Request request = new DownloadManager.Request(uri);
			// The system shows a notification while downloading and keeps it after completion. The
			// file goes under the public external directory dalvodor.
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			request.setDestinationInExternalPublicDir("dalvodor", name);
			
			dowbloadManager.enqueue(request);
			break;
		}
	}
}
