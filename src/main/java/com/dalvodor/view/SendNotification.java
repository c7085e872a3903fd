/*
 * Posts a status-bar notification that clears itself when tapped and opens the given activity
 * class. Sound and vibration are on unless the stored setting for the first or the second
 * SettingNotifyActivity.spKey entry is "0".
 */
package com.dalvodor.view;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dalvodor.activity.R;
import com.dalvodor.activity.SettingNotifyActivity;
import com.dalvodor.data.StaticData;

public class SendNotification {
    public static void send(int notifyId, Context ctx, String preview, String title, String content, Class<?> CLASS) {
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = new Notification(R.drawable.ic_launcher, preview, System.currentTimeMillis());
        n.flags = Notification.FLAG_AUTO_CANCEL;
        if (!"0".equals(StaticData.getSPData(ctx, SettingNotifyActivity.spKey[0]))) {
            n.defaults |= Notification.DEFAULT_SOUND;
        }
        if (!"0".equals(StaticData.getSPData(ctx, SettingNotifyActivity.spKey[1]))) {
            n.defaults |= Notification.DEFAULT_VIBRATE;
        }
        Intent intent = new Intent(ctx, CLASS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The request code is the same for every call, and FLAG_UPDATE_CURRENT updates a matching
        // pending intent in place instead of creating another.
        PendingIntent contentIntent = PendingIntent.getActivity(ctx, R.string.app_name, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        n.setLatestEventInfo(ctx, title, content, contentIntent);
        // Posting again with the same notifyId replaces the earlier notification.
        nm.notify(notifyId, n);
    }
}
