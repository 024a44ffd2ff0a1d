/*
 * Posts status-bar notifications built from a caller's Intent and text, and remembers the id of
 * the latest one. Every post goes through the eleven-argument showNotification, which limits
 * sound, vibration and light to one burst per five seconds using the shared lastAlertTime, records
 * the caller's id and signals MessageStatusProvider observers. cancelNotification and
 * cancelIfLatest clear a slot and reset that id.
 */
package com.xiaomi.channel.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.xiaomi.channel.providers.MessageStatusProvider;
import com.xiaomi.channel_mface.R;

public class MLNotificationUtils {

    /**
     * Several of these constants share a value (1 or 3), so notifications posted with them use the
     * same slot, and a later one replaces an earlier one.
     */
    public static final int ID_CHAT = 1;

    public static final int ID_GROUP = 1;

    public static final int ID_VOIP = 2;

    public static final int ID_SYSTEM = 3;

    public static final int ID_FRIEND = 1;

    public static final int ID_FEED = 3;

    public static final int ID_CONTACT = 3;

    public static final int ID_MOMENT = 1;

    public static final int ID_ACCOUNT = 3;

    public static final int ID_UPDATE = 1;

    private static final int ALERT_INTERVAL_MS = 5000;

    /**
     * Time of the last notification that was allowed to alert; silent posts inside the interval do
     * not move it.
     */
    private static long lastAlertTime = 0;

    /**
     * Id passed to the last showNotification call, or 0 after a cancel.
     */
    private static long lastNotificationId = 0L;

    public static long getLastNotificationId() {
        return lastNotificationId;
    }

    public static void cancelIfLatest(int id, Context context) {
        // The int argument is widened to long for the comparison; on a match the ID_CHAT slot is
        // cancelled, whatever slot the notification was posted to.
        if (id == lastNotificationId) {
            cancelNotification(context, ID_CHAT);
        }
    }

    public static void cancelNotification(Context context, int id) {
        // With a null context nothing is cancelled and the recorded id is kept.
        if (context != null) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
            lastNotificationId = 0L;
        }
    }

    public static void showNotification(Intent i, Context context, int notification_icon,
            CharSequence ticker, CharSequence title, CharSequence body, boolean playSound, boolean vibrate, long id,
            int notifyId) {
        // The notification id doubles as the PendingIntent request code.
        showNotification(i, context, notification_icon, ticker, title, body, playSound, vibrate, id, notifyId, notifyId);
    }

    public static void showNotification(Intent i, Context context, int notification_icon,
            CharSequence ticker, CharSequence title, CharSequence body, boolean playSound, boolean vibrate, long id,
            int notifyId, int requestCode) {
        // FLAG_UPDATE_CURRENT lets an existing PendingIntent with the same request code and
        // matching intent take this intent's extras; distinct request codes keep separate pending
        // intents.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, i,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Notification msgNotification = new Notification(notification_icon, ticker, System.currentTimeMillis());
        msgNotification.setLatestEventInfo(context, title, body, pendingIntent);
        msgNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        long now = System.currentTimeMillis();
        // Example: an alert at t=0 sets lastAlertTime to 0; a post at t=3000 goes out silently and
        // leaves it at 0, so a post at t=5001 alerts again.
        if (now - lastAlertTime > MLNotificationUtils.ALERT_INTERVAL_MS) {
            if (playSound) {
                msgNotification.defaults |= Notification.DEFAULT_SOUND;
            }
            if (vibrate) {
                msgNotification.defaults |= Notification.DEFAULT_VIBRATE;
            }
            msgNotification.defaults |= Notification.DEFAULT_LIGHTS;
            msgNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
            msgNotification.ledARGB = Color.GREEN;
            msgNotification.ledOnMS = 7;
            msgNotification.ledOffMS = 15 * 1000;

            lastAlertTime = now;
        }

        // Send the notification.
        NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNM.notify(notifyId, msgNotification);
        lastNotificationId = id;
        // Tells observers of the message-status URI that something changed, once the notification
        // is posted.
        context.getContentResolver().notifyChange(MessageStatusProvider.CONTENT_URI, null);
    }

    public static void showMessageNotification(Intent i, Context context,
            CharSequence ticker, CharSequence title, CharSequence body, boolean needAlert, boolean needVibrate,
            long messageId, int notificationId) {
        showNotification(i, context, R.drawable.new_message_notification, ticker, title,
                body, needAlert, needVibrate, messageId, notificationId, notificationId);
    }

    public static void showMessageNotification(Intent i, Context context,
            CharSequence ticker, CharSequence title, CharSequence body, boolean needAlert, boolean needVibrate,
            long messageId, int notificationId, int requestCode) {
        showNotification(i, context, R.drawable.new_message_notification, ticker, title,
                body, needAlert, needVibrate, messageId, notificationId, requestCode);
    }
}
