/*
 * Posts a status bar notification that opens the given Intent when tapped and clears itself once
 * used. Sound, vibration and LED lights are added only when more than five seconds have passed
 * since the last notification that got them; otherwise the notification is still posted, silently.
 * That timestamp is one static field, so the limit covers every notification id together. The
 * shorter overload uses the notification id as the PendingIntent request code.
 */
package com.xiaomi.channel.common.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.channel.common.DrawableResources;

public class NotificationUtils {

    private static final int MIN_NOTIFY_INTERVAL_MS = 5 * 1000; // 5 seconds
    private static long lastNotifyTime = 0;

    public static void showNotification(Intent intent,
                                        Context context,
                                        CharSequence tickerText,
                                        CharSequence contentTitle,
                                        CharSequence contentText,
                                        boolean playSound,
                                        boolean playVibrate,
                                        int led,
                                        int notificationId) {
        showNotification(intent, context, tickerText, contentTitle, contentText, playSound,
                playVibrate, led, notificationId, notificationId);
    }

    public static void showNotification(Intent intent,
                                        Context context, CharSequence tickerText,
                                        CharSequence contentTitle, CharSequence contentText,
                                        boolean playSound, boolean playVibrate,
                                        int led, int notificationId,
                                        int requestCode) {
        // FLAG_UPDATE_CURRENT lets a PendingIntent with the same request code take the new
        // Intent's extras instead of keeping the old ones.
        PendingIntent contentIntent = PendingIntent.getActivity(context,
                requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new Notification(DrawableResources.notificationIcon,
                tickerText, System.currentTimeMillis());
        notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        long nowTime = System.currentTimeMillis();
        // The gap is measured from the last alerting notification and must exceed 5000 ms: alerts
        // at 0 and 6000 both sound, while one at 3000 or exactly 5000 stays silent.
        if (nowTime - lastNotifyTime > MIN_NOTIFY_INTERVAL_MS) {
            if (playSound) {
                notification.defaults |= Notification.DEFAULT_SOUND;
            }
            if (playVibrate) {
                notification.defaults |= Notification.DEFAULT_VIBRATE;
            }
            notification.defaults |= Notification.DEFAULT_LIGHTS;
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            notification.ledARGB = 0xff00ff00;
            notification.ledOnMS = 7;
            notification.ledOffMS = 15 * 1000;
            // Updated only when this notification alerts, so silent ones never push the next alert
            // back.
            lastNotifyTime = nowTime;
        }

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reusing a notificationId replaces the notification already shown under that id.
        notificationManager.notify(notificationId, notification);
    }

}
