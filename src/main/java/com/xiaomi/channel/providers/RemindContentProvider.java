/*
 * Only names its table; everything else is inherited from SmsTableProvider.
 */
package com.xiaomi.channel.providers;

import android.net.Uri;

/**
 * Reminders, in the remind table of sms.db.
 */
public class RemindContentProvider extends SmsTableProvider {
    public static final String AUTHORITY = "com.xiaomi.channel_mface.providers.RemindContentProvider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/remind");

    @Override
    protected String getTableName() {
        return SmsDatabaseHelper.REMIND_TABLE;
    }
}
