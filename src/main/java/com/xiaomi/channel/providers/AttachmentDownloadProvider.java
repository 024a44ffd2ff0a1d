/*
 * Serves in-memory download progress through the content provider interface. A query looks the
 * selection up by name first and then by numeric id, and answers with a one-row cursor. Insert,
 * update and delete store nothing; they only notify observers, so registered cursors learn that
 * progress moved.
 */
package com.xiaomi.channel.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.xiaomi.channel.util.AttachmentManagerUtils;

/**
 * The progress of the running attachment downloads, as AttachmentUtils.saveProgress keeps it in
 * AttachmentManagerUtils' maps. The selection string is the resource id itself; a query answers
 * one row with its progress, and observers of CONTENT_URI hear of every change.
 */
public class AttachmentDownloadProvider extends StatusProvider {
    public static final String AUTHORITY = "com.xiaomi.channel_mface.providers.AttachmentDownloadProvider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/progress");

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A null selection cannot match a name, so the name lookup runs only for a real string;
        // for "abc" only nameIdMap is consulted.
        Long progress = selection == null ? null : AttachmentManagerUtils.nameIdMap.get(selection);
        // Only an all-digit selection such as "1234" falls back to idMap, keyed by Long; the
        // isEmpty check matters because isDigitsOnly("") is true and Long.valueOf("") would throw.
        if (progress == null && !TextUtils.isEmpty(selection) && TextUtils.isDigitsOnly(selection)) {
            progress = AttachmentManagerUtils.idMap.get(Long.valueOf(selection));
        }
        if (progress == null) {
            // Unknown resource: the caller gets null rather than an empty cursor.
            return null;
        }
        Cursor cursor = new AttachmentProgressCursor(this, progress);
        // Registering on CONTENT_URI lets the notifyChange calls in insert and delete reach this
        // cursor's observers.
        cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_URI);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        getContext().getContentResolver().notifyChange(CONTENT_URI, null);
        // values must hold res_id; the answer is CONTENT_URI with that id appended, e.g.
        // .../progress/55.
        return Uri.withAppendedPath(CONTENT_URI, values.getAsString("res_id"));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        getContext().getContentResolver().notifyChange(CONTENT_URI, null);
        // Nothing is removed; the count is 1 for any non-null selection and 0 otherwise.
        return selection == null ? 0 : 1;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Same notification as insert; counts 1 whenever insert gives back a Uri.
        return insert(uri, values) == null ? 0 : 1;
    }
}
