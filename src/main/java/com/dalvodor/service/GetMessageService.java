/*
 * Runs a background thread that polls a push endpoint every five minutes and turns each returned
 * message into a system notification. The thread waits ten seconds after onCreate, then on each
 * pass fetches unless the receive setting is "0", parses a JSON array into PushBean objects and
 * posts one notification per bean. onDestroy interrupts the thread; binding returns null.
 */
package com.dalvodor.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalvodor.activity.LoginActivity;
import com.dalvodor.activity.R;
import com.dalvodor.bean.PushBean;
import com.dalvodor.data.HttpConnect;
import com.dalvodor.data.StaticData;

import java.lang.reflect.Type;
import java.util.List;

public class GetMessageService extends Service {
	/**
	 * Five minutes in milliseconds: 1000 × 60 × 5 = 300000.
	 */
	private static final int SLEEP_TIME = 1000 * 60 * 5;
	private Context context;
	private Thread thread;
	private static final String GET_MESSAGE_URL = "http://push.example/pushServlet/findPushAction.action";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		context = getApplicationContext();
		try {
			// On a fresh instance the field is still null, so this throws and the empty catch
			// absorbs it.
			thread.interrupt();
		} catch (Exception e) {
		}

		thread = new Thread() {
			// Incremented per message, so each notification in this thread's life gets its own id.
			private int nid = 1;

			@Override
			public void run() {
				try {					
					sleep(10000);
					while (true) {
						try {
							// the "接收推送消息" switch (SettingNotifyActivity) off: no poll
							String str = "0".equals(StaticData.getSPData(context, "notify_receive")) ? ""
									: HttpConnect.doGet(GET_MESSAGE_URL);
							Log.e("--", "--------->str=" + str);
							// Only a reply starting with '[' is parsed; an empty string from the
							// disabled setting, or any other reply, posts nothing.
							if (str.length() > 0 && str.charAt(0) == '[') {
								Gson gson = new Gson();
								Type listType = new TypeToken<List<PushBean>>() {
								}.getType();
								List<PushBean> pushes = gson.fromJson(str, listType);
								for (PushBean bean : pushes) {
									Log.e("--",
											"--------->uid=" + bean.getUserId());
									sendNotification(bean.getTitle(),
											bean.getContent(), nid);
									nid++;
								}
							}
						} catch (Exception e) {
							// a failed poll (e.g. a malformed reply): the next one comes as usual
							e.printStackTrace();
						}
						// An interrupt from onDestroy during this wait throws InterruptedException
						// to the outer catch, which ends the loop.
						sleep(SLEEP_TIME);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}

	@Override
	public void onStart(Intent intent, int startid) {
	}

	@Override
	public void onDestroy() {
		// ends the poll thread: a new create starts its own
		thread.interrupt();
	}

	@SuppressWarnings("deprecation")
	private void sendNotification(String title, String content, int nid) {
		Intent intent = new Intent(context, LoginActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intent, 0);
		Notification notification = new Notification(R.drawable.logo, title,
				System.currentTimeMillis());

		// Sound and vibration stay on unless their setting reads exactly "0"; each adds its flag
		// to the default bits.
		if (!StaticData.getSPData(getApplicationContext(), "notify_sound").equals("0"))
			notification.defaults |= Notification.DEFAULT_SOUND;

		if (!StaticData.getSPData(getApplicationContext(), "notify_vibrate").equals("0"))
			notification.defaults |= Notification.DEFAULT_VIBRATE;

		notification.setLatestEventInfo(context, title, content, pendingIntent);

		NotificationManager nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting with an id already in use replaces that notification instead of adding another.
		nManager.notify(nid, notification);
	}

}
