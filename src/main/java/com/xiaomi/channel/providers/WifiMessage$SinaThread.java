package com.xiaomi.channel.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.xiaomi.channel.sinasixin.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * The Sina conversations (sina_thread): one row a Sina user, holding the latest message with
 * that user and the count of unread inbound messages.
 */
public final class WifiMessage$SinaThread {
    public static final Uri CONTENT_URI = SinaSmsProvider.threadUri;

    /** Cursor positions follow this order (see cursorToConversation). */
    public static final String[] PROJECTION = new String[] { "sms_id", "sina_uid", "sms_body", "sms_time", "unread_count",
            "sms_type", "sender_icon", "sender_nick" };

    private static final String SELECTION_UID = "sina_uid = ?";

    /**
     * Writes the sender's latest message into the sender's thread row, inserting the row when
     * there is none yet.
     */
    public static void saveThreadFromSms(Context context, String senderId) {
        ContentValues values = latestMessageValues(context, senderId);
        if (values == null) {
            return;
        }
        if (context.getContentResolver().update(CONTENT_URI, values, SELECTION_UID, new String[] { senderId }) <= 0) {
            context.getContentResolver().insert(CONTENT_URI, values);
        }
    }

    /**
     * Brings the sender's thread row in line with the messages that are left: it is rewritten from
     * the latest one, or deleted when none is left.
     */
    public static void syncThreadWithSms(Context context, String senderId) {
        if (latestMessageValues(context, senderId) == null) {
            deleteThread(context, senderId);
        } else {
            saveThreadFromSms(context, senderId);
            refreshUnreadCount(context, senderId);
        }
    }

    private static ContentValues latestMessageValues(Context context, String senderId) {
        Cursor c = context.getContentResolver().query(WifiMessage$SinaSms.CONTENT_URI,
                new String[] { "_id", "body", "sent_time", "sms_type" }, "sender_id = ?", new String[] { senderId },
                "sent_time DESC, _id DESC");
        try {
            if (c == null || !c.moveToFirst()) {
                return null;
            }
            ContentValues values = new ContentValues();
            values.put("sina_uid", senderId);
            values.put("sms_id", c.getString(0));
            values.put("sms_body", c.getString(1));
            values.put("sms_time", c.getLong(2));
            values.put("sms_type", c.getInt(3));
            return values;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public static void deleteThread(Context context, String uid) {
        context.getContentResolver().delete(CONTENT_URI, SELECTION_UID, new String[] { uid });
    }

    public static void refreshUnreadCount(Context context, String uid) {
        int count = WifiMessage$Threads.count(context, WifiMessage$SinaSms.CONTENT_URI,
                "sender_id = ? AND is_inbound = 1 AND unread = 1", uid);
        ContentValues values = new ContentValues();
        values.put("unread_count", count);
        context.getContentResolver().update(CONTENT_URI, values, SELECTION_UID, new String[] { uid });
    }

    public static void updateSenderInfo(Context context, String icon, String nick, String uid) {
        ContentValues values = new ContentValues();
        values.put("sender_icon", icon);
        values.put("sender_nick", nick);
        context.getContentResolver().update(CONTENT_URI, values, SELECTION_UID, new String[] { uid });
    }

    private static Conversation cursorToConversation(Cursor c) {
        Conversation conversation = new Conversation();
        conversation.subject = c.getString(0);
        conversation.threadId = c.getString(1);
        conversation.jid = c.getString(1);
        conversation.lastMessage = c.getString(2);
        conversation.date = c.getLong(3);
        conversation.unreadCount = String.valueOf(c.getInt(4));
        conversation.type = c.getInt(5);
        conversation.avatarUrl = c.getString(6);
        conversation.name = c.getString(7);
        return conversation;
    }

    /** All threads, newest first. */
    public static List<Conversation> getAllThreads(Context context) {
        List<Conversation> result = new ArrayList<Conversation>();
        Cursor c = context.getContentResolver().query(CONTENT_URI, PROJECTION, null, null, "sms_time DESC");
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    result.add(cursorToConversation(c));
                }
            } finally {
                c.close();
            }
        }
        return result;
    }

    /** The newest thread, or null when there is none. */
    public static Conversation getLatestThread(Context context) {
        Cursor c = context.getContentResolver().query(CONTENT_URI, PROJECTION, null, null, "sms_time DESC");
        try {
            if (c == null || !c.moveToFirst()) {
                return null;
            }
            return cursorToConversation(c);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
}
