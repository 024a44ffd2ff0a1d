/*
 * Describes storage for SimpleContentProvider: a database md5cache.db at version 1 with one
 * md5cache table of two text columns. All reads and writes come from the base class.
 */
package com.xiaomi.channel.providers;

import android.content.Context;
import android.net.Uri;

/**
 * Stores original value / md5 value pairs, so hashes of contact numbers and addresses are worked
 * out only once.
 */
public class MD5CacheContentProvider extends SimpleContentProvider {
    public static final String AUTHORITY = "com.xiaomi.channel_mface.providers.MD5CacheContentProvider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/md5cache");

    /**
     * Name/type pairs, read two entries at a time.
     */
    private static final String[] COLUMNS = {
        "original_value",                       "TEXT",
        "md5_value",                            "TEXT"
    };

    public static void clearData(Context context) {
        // A null selection removes every stored pair, so each value is hashed again afterwards.
        context.getContentResolver().delete(CONTENT_URI, null, null);
    }

    @Override
    public String getDatabaseName() {
        return "md5cache.db";
    }

    @Override
    public int getDatabaseVersion() {
        return 1;
    }

    @Override
    public String getTableName() {
        return "md5cache";
    }

    @Override
    public String[] getColumns() {
        return COLUMNS;
    }
}
