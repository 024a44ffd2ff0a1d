/*
 * Base for providers whose rows are worked out at query time, with no storage behind them:
 * onCreate has nothing to open and always succeeds, and getType gives no MIME type. Insert, delete
 * and update throw UnsupportedOperationException unless a subclass overrides them, while query is
 * left for each subclass to supply.
 */
package com.xiaomi.channel.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.net.Uri;

/**
 * A provider of status rows that the program works out when asked, with no database of its own:
 * there is nothing to open, no MIME type, and writes are refused unless the subclass takes them.
 */
public abstract class StatusProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
