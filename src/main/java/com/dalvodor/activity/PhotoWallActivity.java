/*
 * Shows the images of one topic in a grid. The topic id from the intent's id extra is sent to the
 * server on a background thread. A non-empty reply is split on commas into image URLs, stored in
 * MyImages.imageThumbUrls and signalled to the handler, which builds the adapter and sets up the
 * title and back button. An empty reply or a failure sends nothing, so the grid, title and back
 * button stay unset.
 */
package com.dalvodor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvodor.adapter.PhotoWallAdapter;
import com.dalvodor.data.HttpConnect;
import com.dalvodor.data.MyImages;

/**
 * 照片墙
 */
public class PhotoWallActivity extends Activity {

	private PhotoWallAdapter adapter;
	private GridView mPhotoWall;
	private TextView title;
	private ImageView back;
	private static String URL="http://www.server.example/dalvodorServlet/findTopicWallImageAction.action?topic_id=";
	private static String id="";
	 private static String[] imgs;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_wall);
		// The intent must carry extras with an id string.
		id =getIntent().getExtras().getString("id");
		title =(TextView)findViewById(R.id.title_tv);
		back =(ImageView)findViewById(R.id.back_img);
		new Thread(){
			public void run(){
				try{
					String result = HttpConnect.doGet(URL+id);
					if(!result.equals("")){
						// For example, a reply of a.jpg,b.jpg gives two URLs.
						imgs =result.split("\\,");
					MyImages.imageThumbUrls =imgs;
					Message msg =new Message();
					msg.what=101;
					msg.obj=imgs;
					handler.sendMessage(msg);
					}
				}catch(Exception e){}
			}
		}.start();
	}
	private Handler handler =new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what){
			case 101:
			mPhotoWall = (GridView) findViewById(R.id.photo_wall);
			// The adapter reads the static MyImages.imageThumbUrls, which holds the same array
			// sent as msg.obj.
			adapter = new PhotoWallAdapter(PhotoWallActivity.this, 0, MyImages.imageThumbUrls, mPhotoWall);
			title.setText("照片墙");
			back.setVisibility(View.VISIBLE);
			back.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					finish();
				}
			});
			mPhotoWall.setAdapter(adapter);
			break;
			}
			return false;
		}
	});
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// the adapter only exists once the images have loaded
		if (adapter != null) {
			adapter.cancelAllTasks();
		}
	}
}
