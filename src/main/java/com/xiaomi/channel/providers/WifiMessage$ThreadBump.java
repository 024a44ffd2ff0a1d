package com.xiaomi.channel.providers;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import java.util.Collection;

/**
 * Bump threads (thread_bump): one row a buddy for the bump-type messages (types 23, 25, 26 and
 * 28), which are shown together under one conversation.
 */
public final class WifiMessage$ThreadBump {
    public static final Uri CONTENT_URI = Uri.parse("content://" + SmsContentProvider.AUTHORITY + "/conversationsBump");

    /**
     * Readers index by position: 1 is_inbound, 3 outbound status, 5 time, 7 type, 8 second line,
     * 9 reminder id, 10 message id.
     */
    public static final String[] COLUMN_NAMES = new String[] { "_id", "sms_is_inbound", "buddy_id", "sms_outbound_status",
            "sms_body", "sms_time", "unread_count", "sms_type", "sms_body_line2", "reminder_id", "sms_id" };

    static final String SELECTION_BUMP = "(sender_id = ? AND (type = 23 OR type = 25 OR type = 26 OR type = 28))";

    /**
     * Rebuilds the bump thread of one buddy from its latest bump message, or deletes it when none
     * is left.
     */
    public static void syncThreadFromSms(Context context, String senderId) {
        WifiMessage$Threads.refreshThread(context, CONTENT_URI, SELECTION_BUMP, senderId);
    }

    public static void refreshUnreadCount(long buddyId, Context context) {
        int count = WifiMessage$Threads.count(context, WifiMessage$Sms.CONTENT_URI,
                SELECTION_BUMP + " AND is_inbound=1 AND " + WifiMessage$Sms.SELECTION_UNREAD, String.valueOf(buddyId));
        ContentValues values = new ContentValues();
        values.put("unread_count", count);
        context.getContentResolver().update(CONTENT_URI, values, "buddy_id=?", new String[] { String.valueOf(buddyId) });
    }

    public static void clearUnreadForBuddy(long buddyId, Context context) {
        ContentValues values = new ContentValues();
        values.put("is_read", 1);
        context.getContentResolver().update(WifiMessage$Sms.CONTENT_URI, values,
                SELECTION_BUMP + " AND " + WifiMessage$Sms.SELECTION_UNREAD, new String[] { String.valueOf(buddyId) });
    }

    /**
     * Writes the summary of the bump threads into the conversation row of buddyId, adding
     * unreadIncrement to the unread count it already has.
     */
    public static void saveThreadBumpIncrement(Context context, long id, String body, long time, int unreadIncrement,
            long buddyId, int isInbound, int outboundStatus, int smsType, String bodyLine2, long reminderId) {
        int unread = WifiMessage$Threads.getUnreadCount(context, buddyId);
        ContentValues values = new ContentValues();
        values.put("sms_id", id);
        values.put("sms_body", body);
        values.put("sms_time", time);
        values.put("buddy_id", buddyId);
        values.put("sms_is_inbound", isInbound);
        values.put("sms_outbound_status", outboundStatus);
        values.put("sms_type", smsType);
        values.put("sms_body_line2", bodyLine2);
        values.put("reminder_id", reminderId);
        values.put("unread_count", unread + unreadIncrement);
        WifiMessage$Threads.upsert(context, WifiMessage$Threads.CONVERSATIONS_URI, values, String.valueOf(buddyId));
    }

    /**
     * Moves the buddy's bump thread to the top by giving it the current time.
     */
    public static void bump(long buddyId, Context context) {
        ContentValues values = new ContentValues();
        values.put("sms_time", System.currentTimeMillis());
        context.getContentResolver().update(CONTENT_URI, values, "buddy_id=?", new String[] { String.valueOf(buddyId) });
    }

    public static void deleteThread(long buddyId, Context context) {
        context.getContentResolver().delete(ContentUris.withAppendedId(CONTENT_URI, buddyId), null, null);
    }

    public static void deleteThreadBumps(Collection<Long> buddyIds, Context context) {
        for (long id : buddyIds) {
            deleteThread(id, context);
        }
    }
}
