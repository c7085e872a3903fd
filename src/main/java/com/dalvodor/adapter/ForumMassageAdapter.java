/*
 * Binds forum posts, each a map of field names to values, to recycled list rows and wires their
 * clicks. getView fills a row with text counts, up to three thumbnails and an avatar loaded by
 * Glide. It also attaches three listeners: the avatar opens PersonalCenterActivity, the row opens
 * PostDetailActivity with the post fields as extras, and a delete button asks for confirmation.
 * That button is shown only on the user's own posts. A confirmed delete sends an HTTP GET on a new
 * thread and passes the reply to the handler, which runs on the thread that created the adapter,
 * removes the post from the shared list and refreshes the rows.
 */
package com.dalvodor.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dalvodor.activity.PersonalCenterActivity;
import com.dalvodor.activity.PostDetailActivity;
import com.dalvodor.activity.R;
import com.dalvodor.data.HttpConnect;
import com.dalvodor.data.StaticData;
import com.dalvodor.utils.DimenUtils;
import com.dalvodor.utils.UnicodeUtil;
import com.dalvodor.view.DialogAlert;
import com.dalvodor.view.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class ForumMassageAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private Context context;
	/**
	 * The caller's own list object: the delete handler removes entries from it directly, so the
	 * caller's list shrinks as well.
	 */
	private ArrayList<HashMap<String, Object>> data1 = null;
	private DialogAlert dialogExit;
	public ForumMassageAdapter(Context context,
			ArrayList<HashMap<String, Object>> data) {
		super();
		this.context = context;
		this.data1 = data;
		layoutInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return data1.size();
	}

	public Object getItem(int position) {
		return data1.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	// Reports the server's answer to a delete request
	private Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			// Only what 1001 is handled; the delete thread in getView sends it with the raw reply
			// in obj and the post id in arg1.
			switch (msg.what) {
			case 1001:
				// A null reply becomes the text "null" and falls through to the generic failure
				// toast.
				String chats = msg.obj+"";
				if(chats.equals("0")){
					Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
					// 从列表中移除已删除的帖子(arg1为帖子id)
					for (int i = 0; i < data1.size(); i++) {
						// Matches by string, so the stored "id" must be in the same decimal form:
						// stored "42" matches arg1 42, but "042" would not.
						if ((msg.arg1 + "").equals(data1.get(i).get("id"))) {
							data1.remove(i);
							notifyDataSetChanged();
							// Stops at the first match, so at most one entry is removed per reply.
							break;
						}
					}
				}else if(chats.equals("-82")){
					Toast.makeText(context, "删除失败，请重新登录再试", Toast.LENGTH_SHORT).show();					
				}else{
					Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();					
				}
				break;
			default:
				break;

			}
			return false;
		}
	});
	/**
	 * Called for each visible row; convertView may be a row last used for another post, so every
	 * field and listener that differs between posts is set again on each call.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ForumMassage forumMassage;
		if (convertView == null) {
			forumMassage = new ForumMassage();
			// Each child view is looked up once per inflated row and cached in the holder; later
			// binds read the holder back from the tag.
			convertView = layoutInflater.inflate(R.layout.forum_message_item,
					null);
			forumMassage.img = (RoundImageView) convertView
					.findViewById(R.id.iv_user_logo);
			forumMassage.item_forum_vip = (ImageView) convertView.findViewById(R.id.iv_forum_vip);
			forumMassage.name = (TextView) convertView
					.findViewById(R.id.tv_username);
			forumMassage.time = (TextView) convertView
					.findViewById(R.id.tv_dateline);
			forumMassage.title = (TextView) convertView
					.findViewById(R.id.tv_invitation_title);
			forumMassage.content = (TextView) convertView
					.findViewById(R.id.tv_invitation_con);
			forumMassage.photo_num = (TextView) convertView.findViewById(R.id.tv_forum_imagesnum);
			forumMassage.times = (TextView) convertView
					.findViewById(R.id.tv_forum_pv);
			forumMassage.good_num = (TextView) convertView
					.findViewById(R.id.tv_forum_focus);
			forumMassage.comment_num = (TextView) convertView
					.findViewById(R.id.tv_forum_comment);
			forumMassage.ly_forum = (LinearLayout) convertView.findViewById(R.id.ly_forum);
			forumMassage.layout1 =  (LinearLayout) convertView.findViewById(R.id.ly_forum_pv);
			forumMassage.layout2 =  (LinearLayout) convertView.findViewById(R.id.ly_forum_focus);
			forumMassage.layout3 =  (LinearLayout) convertView.findViewById(R.id.ly_forum_comment);
			forumMassage.rl_pic = (RelativeLayout) convertView.findViewById(R.id.rl_pic);
			forumMassage.ly_fourm_del = (LinearLayout) convertView.findViewById(R.id.ly_fourm_del);
			forumMassage.ll_pic_num = (LinearLayout) convertView.findViewById(R.id.ly_forum_imagesnum);
			forumMassage.iv_photo[0] = (ImageView) convertView.findViewById(R.id.iv_pic_1);
			forumMassage.iv_photo[1] = (ImageView) convertView.findViewById(R.id.iv_pic_2);
			forumMassage.iv_photo[2] = (ImageView) convertView.findViewById(R.id.iv_pic_3);		
			
			// Three square thumbnails share the screen width
			int dip = DimenUtils.dip2px(context, 50);
			// For example, with a screen width of 1080 and dip of 150, each side is (1080 - 150) /
			// 3 = 310, plus a rightdis margin after each image.
			int imgWidth = (StaticData.getScreenW() - dip) / 3;
			int rightdis = DimenUtils.dip2px(context, 5);
			LinearLayout.LayoutParams llp1 = new LinearLayout.LayoutParams(
					imgWidth, imgWidth);
			// The same params object is set on all three images, so changing it for one resizes
			// all three.
			llp1.setMargins(0, 0, rightdis, 0);
			ImageView layout1 = (ImageView) convertView.findViewById(R.id.iv_pic_1);
			layout1.setLayoutParams(llp1);
			ImageView layout2 = (ImageView) convertView.findViewById(R.id.iv_pic_2);
			layout2.setLayoutParams(llp1);
			ImageView layout3 = (ImageView) convertView.findViewById(R.id.iv_pic_3);
			layout3.setLayoutParams(llp1);
			convertView.setTag(forumMassage);
		} else {
			forumMassage = (ForumMassage) convertView.getTag();
		}
		// Only the exact value "0" shows the badge; any other value, or a missing key read as
		// "null", hides it.
		if(String.valueOf(data1.get(position).get("item_forum_vip")).equals("0")){
			forumMassage.item_forum_vip.setVisibility(View.VISIBLE);
		}else{
			forumMassage.item_forum_vip.setVisibility(View.GONE);
		}
		// Only the author may delete the post
		if(UnicodeUtil.unicodeToString(StaticData.user.getAccount()).equals((String) data1.get(position).get("name"))){
			forumMassage.ly_fourm_del.setVisibility(View.VISIBLE);
		}else{
			forumMassage.ly_fourm_del.setVisibility(View.GONE);
		}
		forumMassage.name.setText((String) data1.get(position).get("name"));
		forumMassage.time.setText((String) data1.get(position).get("time"));
		forumMassage.title.setText((String) data1.get(position).get("title"));
		forumMassage.content.setText((String) data1.get(position).get("content"));
		// Each count is concatenated with its suffix as stored; a missing key shows "null"
		// followed by the suffix.
		forumMassage.times.setText((String) data1.get(position).get("times")+"次浏览");
		forumMassage.good_num.setText((String) data1.get(position).get("good_num")+"个喜欢");
		forumMassage.comment_num.setText((String) data1.get(position).get("comment_num")+"条评论");
		forumMassage.photo_num.setText((String) data1.get(position).get("photo_num")+"张");
		// Parsed outside the try, so a missing or non-numeric "id" throws out of getView; the
		// value is captured for the delete request.
		final int id = Integer.parseInt((String) data1.get(position).get("id"));
		// The pipe is escaped because split takes a regex and a bare | would split between every
		// character; a missing "photo" key yields the single entry "null".
		String[] photo = String.valueOf(data1.get(position).get("photo")).split("\\|");
		try {
			// If "len" fails to parse, the rest of this block is skipped: images and avatar. The
			// listeners are set after it, so a recycled row never keeps another post's.
			final int len = Integer.parseInt((String) data1.get(position).get("len"));
			// photo must hold at least min(len, 3) paths. Otherwise the index error is caught
			// below and the remaining images and the avatar are skipped.
			if(len!=0){
				// Hide all three thumbnails and the count badge first, since a recycled row may
				// still show another post's images.
				forumMassage.rl_pic.setVisibility(View.VISIBLE);
				forumMassage.ll_pic_num.setVisibility(View.GONE);
				forumMassage.iv_photo[0].setVisibility(View.GONE);
				forumMassage.iv_photo[1].setVisibility(View.GONE);
				forumMassage.iv_photo[2].setVisibility(View.GONE);
					// For example, len 5: i 0 to 2 show photo[0] to photo[2], then at i 3 the
					// badge appears with "5张" and the loop stops; len 2 leaves the third image
					// hidden.
					for (int i = 0; i < len; i++) {
						// At most three thumbnails; beyond that only the count is shown
						if(i==3){
							forumMassage.ll_pic_num.setVisibility(View.VISIBLE);
							forumMassage.photo_num.setText(len+"张");
							break;
						}
						forumMassage.iv_photo[i].setVisibility(View.VISIBLE);
						Glide.with(context).load("http://www.pet-service.example/appServlet/" + photo[i]).centerCrop().placeholder(R.drawable.icon_img_loading).crossFade().into(forumMassage.iv_photo[i]);
					}
			}else{
				forumMassage.rl_pic.setVisibility(View.GONE);
			}
			
			Glide.with(context).load("http://www.pet-service.example/appServlet/"+data1.get(position).get("img")).centerCrop().placeholder(R.drawable.ic_launcher).crossFade().into(forumMassage.img);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Listeners are attached on every bind because each captures this call's position, and the
		// delete listener its id.
		forumMassage.img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Bundle bundle=new Bundle();
				Intent intent=new Intent(context,PersonalCenterActivity.class);
				bundle.putString("isMine", "1");
				bundle.putString("account", UnicodeUtil.stringToUnicode((String) data1.get(position).get("name")));
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		// The tap only opens a confirmation dialog; the GET runs on a new thread from dialogdo
		// because Android forbids network calls on the main thread.
		forumMassage.ly_fourm_del.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialogExit = new DialogAlert(context, false);
				dialogExit.setContent("删除", "删除 "+(String) data1.get(position).get("title")+"？", "确定", "取消");
				dialogExit.setDialogCallback(new DialogAlert.Dialogconfirm() {
					
					@Override
					public void dialogdo() {
						new Thread() {
							public void run() {
								String regAdd = "";
								// A message is sent only when doGet returns; if it throws, no
								// message is sent and no toast appears.
								try {
									regAdd = HttpConnect.doGet("http://www.pet-service.example/appServlet/"
											+ "chatDeleteAction.action?chat_id="+id);

									Message message = new Message();
									message.obj = regAdd;
									message.what = 1001;
									message.arg1 = id;
									handler.sendMessage(message);
								} catch (Exception e) {
								}

							}
						}.start();
					}
				}, new DialogAlert.Dialogcancel() {
					
					@Override
					public void dialogCancel() {
					}
				});
				dialogExit.show();
			}
		});
		
		convertView.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {				
				// Every field is read from data1 when the row is tapped and cast to String, so a
				// value of another type throws ClassCastException here.
				Intent intent=new Intent(context,PostDetailActivity.class);	
				intent.putExtra("id", (String)data1.get(position).get("id"));
				intent.putExtra("name", (String)data1.get(position).get("name"));
				intent.putExtra("img", (String)data1.get(position).get("img"));
				intent.putExtra("time",(String) data1.get(position).get("time"));
				intent.putExtra("place", (String)data1.get(position).get("place"));
				intent.putExtra("title", (String)data1.get(position).get("title"));
				intent.putExtra("content", (String)data1.get(position).get("content"));
				intent.putExtra("times", (String)data1.get(position).get("times"));
				intent.putExtra("good_num", (String)data1.get(position).get("good_num"));
				intent.putExtra("comment_num", (String)data1.get(position).get("comment_num"));
				intent.putExtra("photo_num", (String)data1.get(position).get("photo_num"));
				intent.putExtra("photo", (String)data1.get(position).get("photo"));
				intent.putExtra("len", (String)data1.get(position).get("len"));
				intent.putExtra("vip", (String)data1.get(position).get("item_forum_vip"));
				context.startActivity(intent);	
			}
		});
		return convertView;
	}

	/**
	 * Holds the views of one inflated row, stored as the row's tag; iv_photo has three slots
	 * matching the three thumbnail ids.
	 */
	public final class ForumMassage {
		public RoundImageView img;
		public TextView name;
		public TextView time;
		public TextView title;
		public TextView content;
		public TextView comment_num;
		public TextView good_num;
		public TextView times;
		public TextView photo_num;
		public LinearLayout layout1;
		public LinearLayout layout2;
		public LinearLayout layout3;
		public LinearLayout ly_fourm_del;
		public LinearLayout ly_forum;
		public LinearLayout ll_pic_num;
		public ImageView[] iv_photo =  new ImageView[3];

		public ImageView item_forum_vip;
		public RelativeLayout rl_pic;
	}
}
