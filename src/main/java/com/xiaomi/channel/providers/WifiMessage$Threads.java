package com.xiaomi.channel.providers;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.HashMap;

/**
 * The conversation list: one row of the thread table a buddy (or group), holding its latest
 * message and the count of its unread inbound messages.
 */
public final class WifiMessage$Threads {
    public static final Uri CONVERSATIONS_URI = Uri.parse("content://" + SmsContentProvider.AUTHORITY + "/conversations");
    public static final Uri CONTENT_URI = CONVERSATIONS_URI;

    /**
     * Readers index by position: unread_count is at 2.
     */
    public static final String[] COLUMNS = new String[] { "_id", "buddy_id", "unread_count", "sms_body", "sms_time",
            "sms_is_inbound", "sms_outbound_status", "sms_type", "sms_id", "sms_body_line2", "reminder_id" };

    /** Message types that live in the bump threads (thread_bump), not in the conversation list. */
    static final String SELECTION_NOT_BUMP = "(type != 23 AND type != 25 AND type != 26 AND type != 28)";

    private static String senderSelection(boolean isMulti) {
        return isMulti ? WifiMessage$Sms.SELECTION_MULTI_SENDER_ID : WifiMessage$Sms.SELECTION_SENDER;
    }

    /**
     * Rebuilds the thread row of one buddy (or group when isMulti) from its latest visible
     * message; the row is deleted when no message is left.
     */
    public static void refreshThread(Context context, String buddyId, boolean isMulti) {
        refreshThread(context, CONVERSATIONS_URI,
                senderSelection(isMulti) + " AND " + SELECTION_NOT_BUMP + " AND " + WifiMessage$Sms.SELECTION_NOT_DRAFT, buddyId);
    }

    /**
     * Rebuilds the row of buddyId in the thread table at threadUri from the latest message that
     * the selection (taking buddyId) finds; the row is deleted when none is found.
     */
    static void refreshThread(Context context, Uri threadUri, String selection, String buddyId) {
        Cursor c = context.getContentResolver().query(WifiMessage$Sms.CONTENT_URI,
                new String[] { "_id", "body", "sent_time", "is_inbound", "outbound_status", "type", "remind_mes_id" },
                selection, new String[] { buddyId }, "sent_time DESC, _id DESC");
        try {
            if (c == null || !c.moveToFirst()) {
                context.getContentResolver().delete(threadUri, "buddy_id=?", new String[] { buddyId });
                return;
            }
            ContentValues values = new ContentValues();
            values.put("buddy_id", buddyId);
            values.put("sms_id", c.getLong(0));
            values.put("sms_body", c.getString(1));
            values.put("sms_time", c.getLong(2));
            values.put("sms_is_inbound", c.getInt(3));
            values.put("sms_outbound_status", c.getInt(4));
            values.put("sms_type", c.getInt(5));
            values.put("reminder_id", c.getLong(6));
            upsert(context, threadUri, values, buddyId);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    static void upsert(Context context, Uri uri, ContentValues values, String buddyId) {
        if (context.getContentResolver().update(uri, values, "buddy_id=?", new String[] { buddyId }) <= 0) {
            context.getContentResolver().insert(uri, values);
        }
    }

    public static void refresh(long buddyId, Context context) {
        refreshThread(context, String.valueOf(buddyId), false);
    }

    /**
     * Drops every thread row and builds them again from the messages; false when that fails.
     */
    public static boolean rebuildThreads(Context context) {
        HashMap<Long, Boolean> ids = new HashMap<Long, Boolean>();
        Cursor c = context.getContentResolver().query(WifiMessage$Sms.CONTENT_URI,
                new String[] { "sender_id", "multi_sender_id" }, SELECTION_NOT_BUMP, null, null);
        if (c == null) {
            return false;
        }
        try {
            while (c.moveToNext()) {
                long multi = c.getLong(1);
                if (multi > 0) {
                    ids.put(multi, true);
                } else if (c.getLong(0) > 0) {
                    ids.put(c.getLong(0), false);
                }
            }
        } finally {
            c.close();
        }
        context.getContentResolver().delete(CONVERSATIONS_URI, null, null);
        for (long id : ids.keySet()) {
            refreshThread(context, String.valueOf(id), ids.get(id));
            refreshUnreadCount(id, ids.get(id), context);
        }
        return true;
    }

    public static void deleteThread(long buddyId, Context context) {
        context.getContentResolver().delete(ContentUris.withAppendedId(CONVERSATIONS_URI, buddyId), null, null);
    }

    public static void markAsRead(long buddyId, boolean isMulti, Context context) {
        ContentValues values = new ContentValues();
        values.put("is_read", 1);
        context.getContentResolver().update(WifiMessage$Sms.CONTENT_URI, values,
                senderSelection(isMulti) + " AND " + WifiMessage$Sms.SELECTION_UNREAD, new String[] { String.valueOf(buddyId) });
    }

    /**
     * Sets the thread's unread count to the number of unread inbound messages of the buddy.
     */
    public static void refreshUnreadCount(long buddyId, boolean isMulti, Context context) {
        setUnreadCount(buddyId, count(context, WifiMessage$Sms.CONTENT_URI,
                senderSelection(isMulti) + " AND " + SELECTION_NOT_BUMP + " AND is_inbound=1 AND " + WifiMessage$Sms.SELECTION_UNREAD,
                String.valueOf(buddyId)), context);
    }

    /** The number of rows at uri that the selection (taking arg) finds; 0 when the query fails. */
    static int count(Context context, Uri uri, String selection, String arg) {
        int count = 0;
        Cursor c = context.getContentResolver().query(uri, new String[] { "_id" }, selection, new String[] { arg }, null);
        if (c != null) {
            count = c.getCount();
            c.close();
        }
        return count;
    }

    /** The unread count of buddyId's conversation row; 0 when it has none. */
    static int getUnreadCount(Context context, long buddyId) {
        int unread = 0;
        Cursor c = context.getContentResolver().query(CONVERSATIONS_URI, new String[] { "unread_count" }, "buddy_id=?",
                new String[] { String.valueOf(buddyId) }, null);
        if (c != null) {
            if (c.moveToFirst()) {
                unread = c.getInt(0);
            }
            c.close();
        }
        return unread;
    }

    public static void setUnreadCount(long buddyId, int count, Context context) {
        ContentValues values = new ContentValues();
        values.put("unread_count", count);
        context.getContentResolver().update(CONVERSATIONS_URI, values, "buddy_id=?", new String[] { String.valueOf(buddyId) });
    }

    /**
     * Writes a group's latest message into its thread row. incrOrClearCount adds one unread
     * message; otherwise the unread count is cleared.
     */
    public static void updateThread(long buddyId, Context context, String body, boolean incrOrClearCount, int msgType,
            boolean isInbound, long time, long msgId) {
        int unread = getUnreadCount(context, buddyId);
        ContentValues values = new ContentValues();
        values.put("buddy_id", buddyId);
        values.put("sms_id", msgId);
        values.put("sms_body", body);
        values.put("sms_time", time);
        values.put("sms_type", msgType);
        values.put("sms_is_inbound", isInbound ? 1 : 0);
        values.put("unread_count", incrOrClearCount ? unread + 1 : 0);
        upsert(context, CONVERSATIONS_URI, values, String.valueOf(buddyId));
    }
}
