/*
 * Only names its table; everything else is inherited from SmsTableProvider.
 */
package com.xiaomi.channel.providers;

import android.net.Uri;

/**
 * Notification center messages, in the notificationMsg table of sms.db.
 */
public class NotificationMessageProvider extends SmsTableProvider {
    public static final String AUTHORITY = "com.xiaomi.channel_mface.providers.NotificationMessageProvider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/notificationMsg");

    @Override
    protected String getTableName() {
        return SmsDatabaseHelper.NOTIFICATION_MSG_TABLE;
    }
}
