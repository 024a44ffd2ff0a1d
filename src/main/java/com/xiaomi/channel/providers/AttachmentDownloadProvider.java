package com.xiaomi.channel.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The progress of the running attachment downloads, kept in memory by resource id (see
 * AttachmentUtils.saveProgress). The selection string is the resource id itself; a query answers
 * one row with its progress, and observers of CONTENT_URI hear of every change.
 */
public class AttachmentDownloadProvider extends StatusProvider {
    public static final String AUTHORITY = "com.xiaomi.channel_mface.providers.AttachmentDownloadProvider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/progress");

    private final ConcurrentHashMap<String, Long> progressByResId = new ConcurrentHashMap<String, Long>();

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Long progress = selection == null ? null : progressByResId.get(selection);
        if (progress == null) {
            return null;
        }
        Cursor cursor = new AttachmentProgressCursor(this, progress);
        cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_URI);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String resId = values.getAsString("res_id");
        progressByResId.put(resId, values.getAsLong("progress"));
        getContext().getContentResolver().notifyChange(CONTENT_URI, null);
        return Uri.withAppendedPath(CONTENT_URI, resId);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (selection == null || progressByResId.remove(selection) == null) {
            return 0;
        }
        getContext().getContentResolver().notifyChange(CONTENT_URI, null);
        return 1;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return insert(uri, values) == null ? 0 : 1;
    }
}
