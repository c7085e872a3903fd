/*
 * Binds forum topic rows. Each map gives the author, time, title, text, counts and a VIP flag,
 * plus a bar-separated photo list whose count is stored under len. getView inflates topic_item
 * once per row and sizes the three thumbnails to a third of the screen width. On every bind it
 * sets the texts, toggles the badge and up to three thumbnails, and loads images with Glide.
 * Tapping the avatar opens PersonalCenterActivity for the author; tapping the row opens
 * TopicMessageActivity with the row's fields as string extras.
 */
package com.dalvodor.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalvodor.activity.PersonalCenterActivity;
import com.dalvodor.activity.R;
import com.dalvodor.activity.TopicMessageActivity;
import com.dalvodor.data.StaticData;
import com.dalvodor.utils.DateTimeUtils;
import com.dalvodor.utils.DimenUtils;
import com.dalvodor.utils.UnicodeUtil;
import com.dalvodor.view.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class TopicListAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;//得到一个LayoutInfalter对象用来导入布局
	/**
	 * Keys read by getView and the click handlers include item_topic_id, item_topic_user_name,
	 * item_topic_user_img, item_topic_time, item_topic_title, photo and len. Most are cast to
	 * String, so they must be stored as Strings.
	 */
	private ArrayList<HashMap<String, Object>> data;
	private Context context;

    public TopicListAdapter(Context context,ArrayList<HashMap<String, Object>> data){
        this.context=context;
        this.data=data;
        this.layoutInflater=LayoutInflater.from(context);
    }

    //组件集合，对应topic_item.xml中的控件
	public final class TopList{
		public RoundImageView item_topic_user_img;
		public TextView item_topic_user_name;
		public TextView item_topic_time;
		public ImageView item_topic_menu;
		public ImageView item_topic_vip;
		public TextView item_topic_title;
		public TextView item_topic_content;
		public TextView item_topic_times;
		public TextView photo_num;
		public TextView item_topic_good_num;
		public TextView item_topic_comment_num;
		public LinearLayout ly_topic;
		public LinearLayout layout1;
		public LinearLayout layout2;
		public LinearLayout layout3;
		public RelativeLayout rl_pic;
		public LinearLayout ll_pic_num;
		/**
		 * Holds the three thumbnail views; getView never reaches an index past 2, because its loop
		 * stops when i reaches 3.
		 */
		public ImageView[] iv_photo =new ImageView[3];
	}
	public int getCount(){
		return data.size();
	}

	@Override
	public Object getItem(int arg0){
		return data.get(arg0);//这个方法返回了data中的每一个数据
	}

	@Override
	public long getItemId(int arg0){
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent){
		TopList topList=null;

        if (convertView == null) {
            topList=new TopList();
            //获得组件，实例化组件
            convertView=layoutInflater.inflate(R.layout.topic_item, null);
            topList.item_topic_user_img=(RoundImageView) convertView.findViewById(R.id.iv_topic_user_logo);
            topList.item_topic_user_name=(TextView)convertView.findViewById(R.id.tv_topic_username);
            topList.item_topic_time=(TextView)convertView.findViewById(R.id.tv_topic_dateline);
            topList.item_topic_menu=(ImageView)convertView.findViewById(R.id.img_topic_menu);
            topList.item_topic_vip= (ImageView)convertView.findViewById(R.id.tv_topic_vip);
            topList.item_topic_title=(TextView)convertView.findViewById(R.id.tv_topic_invitation_title);
            topList.item_topic_content=(TextView)convertView.findViewById(R.id.tv_topic_invitation_con);
            topList.item_topic_times=(TextView)convertView.findViewById(R.id.tv_topic_pv);
            topList.photo_num=(TextView)convertView.findViewById(R.id.tv_topic_imagesnum);
            topList.item_topic_good_num=(TextView)convertView.findViewById(R.id.tv_topic_focus);
            topList.item_topic_comment_num=(TextView)convertView.findViewById(R.id.tv_topic_comment);
            topList.ly_topic=(LinearLayout) convertView.findViewById(R.id.ly_topic);
            topList.layout1=(LinearLayout) convertView.findViewById(R.id.ly_topic_pv);
            topList.layout2=(LinearLayout) convertView.findViewById(R.id.ly_topic_focus);
            topList.layout3=(LinearLayout) convertView.findViewById(R.id.ly_topic_comment);
            topList.rl_pic=(RelativeLayout) convertView.findViewById(R.id.rl_topic_pic);
            topList.ll_pic_num= (LinearLayout) convertView.findViewById(R.id.ly_topic_imagesnum);
            topList.iv_photo[0]= (ImageView) convertView.findViewById(R.id.iv_topic_pic_1);
            topList.iv_photo[1]= (ImageView) convertView.findViewById(R.id.iv_topic_pic_2);
            topList.iv_photo[2]= (ImageView) convertView.findViewById(R.id.iv_topic_pic_3);

			// Thumbnail side = (screen width - 50dp) / 3. For example, if 50dp converts to 150px
			// on a 1080px-wide screen, the side is (1080 - 150) / 3 = 310px, with a 5dp right
			// margin. This runs only at inflation, because recycled rows keep their params.
			int space_sum=DimenUtils.dip2px(context,50);
			int image_width=(StaticData.getScreenW()-space_sum)/3;
			int space = DimenUtils.dip2px(context,5);
			LinearLayout.LayoutParams imageViewLayoutParams = new LinearLayout.LayoutParams(image_width,image_width);
			imageViewLayoutParams.setMargins(0,0,space,0);

			// These are the same three views already stored in iv_photo.
			ImageView iv_pic1 = (ImageView) convertView.findViewById(R.id.iv_topic_pic_1);
			iv_pic1.setLayoutParams(imageViewLayoutParams);
			ImageView iv_pic2 = (ImageView) convertView.findViewById(R.id.iv_topic_pic_2);
			iv_pic2.setLayoutParams(imageViewLayoutParams);
			ImageView iv_pic3 = (ImageView) convertView.findViewById(R.id.iv_topic_pic_3);
			iv_pic3.setLayoutParams(imageViewLayoutParams);

            convertView.setTag(topList);
        } else {
            topList = (TopList)convertView.getTag();
        }

		// The flag is turned into text first, so a number 0 and the string "0" both show the
		// badge, while a null becomes "null" and hides it.
		if((""+data.get(position).get("item_topic_vip")).equals("0")){
			topList.item_topic_vip.setVisibility(View.VISIBLE);
		}else{
			topList.item_topic_vip.setVisibility(View.GONE);
		}
        topList.item_topic_user_name.setText(UnicodeUtil.unicodeToString((String) data.get(position).get("item_topic_user_name")));
        // The raw time is turned into a string and passed to DateTimeUtils.timeSpace for display;
        // the row click passes it through the same call.
        topList.item_topic_time.setText(DateTimeUtils.timeSpace(data.get(position).get("item_topic_time")+""));
        // The title is wrapped in hash marks, so cats shows as #cats#.
        topList.item_topic_title.setText("#"+data.get(position).get("item_topic_title")+"#");
        topList.item_topic_content.setText((String) data.get(position).get("item_topic_content"));
        // Each count text gets a fixed unit suffix appended to the stored value.
        topList.item_topic_times.setText((String) data.get(position).get("item_topic_times")+"次浏览");
        topList.item_topic_good_num.setText(data.get(position).get("item_topic_good_num")+"个喜欢");
        topList.item_topic_comment_num.setText(data.get(position).get("item_topic_comment_num")+"条评论");
        // Splits on the literal bar character, so "a.jpg|b.jpg" gives two paths; a missing value
        // gives the single element "null".
        String[] photos=(data.get(position).get("photo")+"").split("\\|");
		try{
			// len, not the length of the split array, decides how many thumbnails show. A
			// non-numeric len throws before anything below runs, and the catch leaves the
			// thumbnails and avatar as the recycled row last had them.
			int len=Integer.parseInt((String) data.get(position).get("len"));
			// All three thumbnails and the count box are hidden first, because a recycled row may
			// still show an earlier topic's pictures.
			if(len!=0){
				topList.rl_pic.setVisibility(View.VISIBLE);
				topList.ll_pic_num.setVisibility(View.GONE);
				topList.iv_photo[0].setVisibility(View.GONE);
				topList.iv_photo[1].setVisibility(View.GONE);
				topList.iv_photo[2].setVisibility(View.GONE);
				// Trace with len = 5: i = 0 to 2 show and load photos[0] to photos[2]; at i = 3
				// the count box appears with 5 plus the unit, and the loop ends. With len = 2,
				// only two thumbnails show and no count appears.
				for(int i=0;i<len;i++){
					if(i==3){
						topList.ll_pic_num.setVisibility(View.VISIBLE);
						topList.photo_num.setText(len+"张");
						break;
					}else{
						topList.iv_photo[i].setVisibility(View.VISIBLE);
						Glide.with(context).load("http://www.petcommunity.example/servlet/"+photos[i])
								.centerCrop().placeholder(R.drawable.icon_img_loading).crossFade().into(topList.iv_photo[i]);
					}
				}
			}else{
				// With no photos, the whole picture area is removed.
				topList.rl_pic.setVisibility(View.GONE);
			}

			// The avatar path is appended to the same base address as the thumbnails. This call is
			// inside the try, so it is skipped when an earlier step throws.
			Glide.with(context).load("http://www.petcommunity.example/servlet/"+data.get(position).get("item_topic_user_img"))
					.centerCrop().placeholder(R.drawable.icon_img_loading).crossFade().into(topList.item_topic_user_img);

		}catch(Exception e){
			e.printStackTrace();
		}
		
		// Opens the author's personal center with isMine set to "1" and the raw, undecoded user
		// name as account.
		topList.item_topic_user_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Bundle bundle=new Bundle();
				Intent intent=new Intent(context, PersonalCenterActivity.class);
				bundle.putString("isMine", "1");
				bundle.putString("account", (String) data.get(position).get("item_topic_user_name"));
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		
		// Every extra is read at tap time from data at the captured position, so the list must
		// still hold that row when the user taps. Name and time are converted the same way as on
		// screen, and the title gets its hash marks; the other fields pass as stored.
		topList.ly_topic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context,TopicMessageActivity.class);
				intent.putExtra("id", (String) data.get(position).get("item_topic_id"));
				intent.putExtra("name", UnicodeUtil.unicodeToString((String) data.get(position).get("item_topic_user_name")));
				intent.putExtra("img", (String) data.get(position).get("item_topic_user_img"));
				intent.putExtra("time", DateTimeUtils.timeSpace((String) data.get(position).get("item_topic_time")));
				intent.putExtra("place", (String) data.get(position).get("item_topic_place"));
				intent.putExtra("type", (String) data.get(position).get("item_topic_type"));
				intent.putExtra("title", "#"+(String) data.get(position).get("item_topic_title")+"#");
				intent.putExtra("content", (String) data.get(position).get("item_topic_content"));
				intent.putExtra("times", (String) data.get(position).get("item_topic_times"));
				intent.putExtra("good_num", (String) data.get(position).get("item_topic_good_num"));
				intent.putExtra("comment_num", (String) data.get(position).get("item_topic_comment_num"));
				intent.putExtra("photo_num", (String) data.get(position).get("photo_num"));
				intent.putExtra("photo", (String) data.get(position).get("photo"));
				intent.putExtra("len", (String) data.get(position).get("len"));
				intent.putExtra("vip", (String) data.get(position).get("item_topic_vip"));
				context.startActivity(intent);
			}

		});

		topList.item_topic_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

			}
		});
		return convertView;
	}
}
