/*
 * Memoises md5 hashes. getMd5 fills the static map from MD5CacheContentProvider on first use,
 * computes misses with CommonUtils.md5 and records them in unsaved. save hands that batch to a
 * background Md5CacheSaver and starts a fresh map. Both methods are synchronized on the class,
 * which guards the two shared maps.
 */
package com.xiaomi.channel.providers;

import android.content.Context;
import android.database.Cursor;

import com.xiaomi.channel.common.utils.CommonUtils;

import java.util.HashMap;

/**
 * Keeps the md5 of each value in memory, read once from MD5CacheContentProvider; values hashed
 * since then are written back by save.
 */
public final class MD5Cache {

    /**
     * Stays null until the first getMd5 call loads it.
     */
    private static HashMap<String, String> cache = null;

    /**
     * Hashes computed since the last save; each batch is handed off whole.
     */
    private static HashMap<String, String> unsaved = new HashMap<String, String>();

    private static void load(Context context) {
        cache = new HashMap<String, String>();
        Cursor cursor = context.getContentResolver().query(MD5CacheContentProvider.CONTENT_URI,
                new String[] { "original_value", "md5_value" }, null, null, null);
        // A null cursor leaves the map empty, so every value is hashed again.
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    cache.put(cursor.getString(0), cursor.getString(1));
                }
            } finally {
                cursor.close();
            }
        }
    }

    public static synchronized String getMd5(String value, Context context) {
        if (cache == null) {
            load(context);
        }
        String md5 = cache.get(value);
        if (md5 == null) {
            md5 = CommonUtils.md5(value);
            cache.put(value, md5);
            unsaved.put(value, md5);
        }
        return md5;
    }

    public static synchronized void save(Context context) {
        if (unsaved.isEmpty()) {
            return;
        }
        new Thread(new Md5CacheSaver(context, unsaved)).start();
        // A new map rather than clear(), since the saver thread still holds the old one.
        unsaved = new HashMap<String, String>();
    }
}
