package com.xiaomi.channel.providers;

import android.content.ContentValues;
import android.net.Uri;

/**
 * The buddy table of sms.db. Rows written through SYNC_CONTENT_URI come from a buddy sync: a row
 * whose ACCOUNT_NAME is already stored is updated in place (its _id, which messages refer to,
 * stays), the others are inserted.
 */
public class BuddyProvider extends SmsTableProvider {
    public static final String AUTHORITY = "com.xiaomi.channel_mface.providers.BuddyProvider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/buddy");
    public static final Uri BUDDIES_URI = CONTENT_URI;
    public static final Uri SYNC_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/buddy_sync");

    @Override
    protected String getTableName() {
        return SmsDatabaseHelper.BUDDY_TABLE;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        if (!SYNC_CONTENT_URI.equals(uri)) {
            return super.bulkInsert(uri, values);
        }
        synchronized (SmsDatabaseHelper.LOCK) {
            int n = SimpleContentProvider.insertAll(databaseHelper.getWritableDatabase(), getTableName(), values,
                    "ACCOUNT_NAME");
            if (n > 0) {
                getContext().getContentResolver().notifyChange(CONTENT_URI, null);
            }
            return n;
        }
    }
}
