/*
 * Exposes the wall table of sms.db at CONTENT_URI. All reading, writing, locking and change
 * notices are done by SmsTableProvider, and a URI ending in a number addresses one post by its
 * _id.
 */
package com.xiaomi.channel.providers;

import android.net.Uri;

/**
 * The wall (posts of the buddies) in the wall table of sms.db.
 */
public class WallProvider extends SmsTableProvider {
    public static final String AUTHORITY = "com.xiaomi.channel_mface.providers.WallProvider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/wall");

    @Override
    protected String getTableName() {
        return SmsDatabaseHelper.WALL_TABLE;
    }
}
