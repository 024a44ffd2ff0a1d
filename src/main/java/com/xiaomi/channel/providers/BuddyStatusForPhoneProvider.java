/*
 * Looks the buddy up by phone_num through BuddyProvider and copies the first match's requested
 * columns into a new cursor, so the buddy table cursor is closed before the caller gets its
 * answer.
 */
package com.xiaomi.channel.providers;

import android.database.Cursor;
import android.net.Uri;

/**
 * Read-only: answers, for one phone number (the first selection argument), the requested buddy
 * table columns of the buddy with that number, as a single row; null when no buddy has it.
 */
public class BuddyStatusForPhoneProvider extends StatusProvider {
    public static final String AUTHORITY = "com.xiaomi.channel_mface.providers.BuddyStatusForPhoneProvider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/status");

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Without a projection there is nothing to copy, and without an argument there is no
        // number to match.
        if (projection == null || selectionArgs == null || selectionArgs.length == 0) {
            return null;
        }
        Cursor c = getContext().getContentResolver().query(BuddyProvider.CONTENT_URI, projection, "phone_num = ?",
                new String[] { selectionArgs[0] }, null);
        if (c == null) {
            return null;
        }
        try {
            // If several buddies share the number, only the first row returned is used.
            if (!c.moveToFirst()) {
                return null;
            }
            String[] values = new String[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // Each column is read as a string whatever its stored type, in projection order.
                values[i] = c.getString(i);
            }
            return new BuddyStatusCursor(this, values, projection);
        } finally {
            // The source cursor is closed on every path; the result holds its own copied strings.
            c.close();
        }
    }
}
