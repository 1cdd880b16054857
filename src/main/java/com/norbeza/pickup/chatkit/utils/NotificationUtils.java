/*
 * Shows chat messages as one system notification, skipped while the chat screen is the top
 * activity of the foreground app. Every call uses the same NOTIFICATION_ID, so a new message
 * replaces the earlier notification instead of adding another, and cancelNotification removes it.
 * Tapping it starts the given intent in a new task and dismisses the notification.
 */
package com.norbeza.pickup.chatkit.utils;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.norbeza.pickup.R;
import com.norbeza.pickup.chatkit.activity.AVChatActivity;

/**
 * 新消息通知: one notification for chat messages, opening the chat; none while the chat shows.
 */
public class NotificationUtils {
    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "chat";

    public static void showNotification(Context context, String title, String content, Intent intent) {
        Activity top = ActivityUtils.getTopActivity();
        if (AppUtils.isAppForeground() && top instanceof AVChatActivity) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels are required from Android 8.0 on; creating a channel whose id
        // already exists does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.chat_notification_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // NEW_TASK is needed because the context may not be an activity, as with the application
        // context MessageHandler passes.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With request code 0 and FLAG_UPDATE_CURRENT the same pending intent is reused and its
        // extras replaced by the newest intent's.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.icon_launcher)
                .setContentTitle(title)
                .setContentText(content)
                .setTicker(content)
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setContentIntent(pendingIntent);
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    public static void cancelNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(NOTIFICATION_ID);
    }
}
