/*
 * Static helpers over OutboxMessageProvider through the ContentResolver. insert adds a packet row
 * with its extension details and a time stamp. exists and delete find rows by packet_id, and
 * cleanup removes them all.
 */
package com.xiaomi.channel.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * The outbox: one row a sent packet until the server acknowledges it; ResendMessageService sends
 * what is left again.
 */
public final class OutboxMessage {
    public static final Uri CONTENT_URI = OutboxMessageProvider.CONTENT_URI;

    /**
     * Matches rows by packet id; used by exists and delete.
     */
    private static final String SELECTION_PACKET_ID = "packet_id = ?";

    public static Uri insert(String body, String accountName, String packetId, String extElementName, String extIdAttribute,
            String extNamespace, Context context) {
        ContentValues values = new ContentValues();
        values.put("body", body);
        values.put("ACCOUNT_NAME", accountName);
        values.put("packet_id", packetId);
        values.put("extension_element_name", extElementName);
        values.put("extension_id_attribute", extIdAttribute);
        values.put("extension_namespace", extNamespace);
        // Creation time in epoch milliseconds.
        values.put("created_time", System.currentTimeMillis());
        return context.getContentResolver().insert(CONTENT_URI, values);
    }

    /**
     * True when at least one outbox row carries this packet id.
     */
    public static boolean exists(String packetId, Context context) {
        Cursor c = context.getContentResolver().query(CONTENT_URI, new String[] { "_id" }, SELECTION_PACKET_ID,
                new String[] { packetId }, null);
        // A failed query counts as not queued.
        if (c == null) {
            return false;
        }
        try {
            return c.getCount() > 0;
        } finally {
            c.close();
        }
    }

    /**
     * Answers how many rows were removed; 0 when the packet is not queued.
     */
    public static int delete(String packetId, Context context) {
        return context.getContentResolver().delete(CONTENT_URI, SELECTION_PACKET_ID, new String[] { packetId });
    }

    /** Empties the outbox. */
    public static int cleanup(Context context) {
        // A null selection matches every row; the count of removed rows is returned.
        return context.getContentResolver().delete(CONTENT_URI, null, null);
    }
}
