/*
 * Provider with no storage: each query builds a fresh one-row, one-column cursor from
 * ChannelApplication's unread count and ignores uri, projection, selection and sort order.
 */
package com.xiaomi.channel.providers;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.xiaomi.channel.ChannelApplication;

/**
 * Read-only: one row holding the count of unread messages. Its observers are told when a message
 * notification is posted (see MLNotificationUtils).
 */
public class MessageStatusProvider extends StatusProvider {
    public static final String AUTHORITY = "com.xiaomi.channel_mface.providers.MessageStatusProvider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/status");

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] { "unread_count" });
        cursor.addRow(new Object[] { ChannelApplication.getUnreadCount() });
        // Registering on CONTENT_URI makes a notifyChange on that Uri reach this cursor's
        // observers, who can then query again.
        cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_URI);
        return cursor;
    }
}
