/*
 * Reads and writes messages in the table behind SinaSmsProvider.smsUri, converting between
 * SinaMessage objects and rows laid out in PROJECTION order. Both insert paths end in
 * updateThread. It rewrites the conversation row in WifiMessage.Threads for the buddy whose
 * account name comes from JIDUtils.toXiaomiJid("502"), setting the newest conversation's time and
 * a "prefix:text" summary. insertMessages then also adds the batch size to that row's unread
 * count. The remaining helpers look messages up by _id or sina_sid, mark them sent or read, and
 * delete them.
 */
package com.xiaomi.channel.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.sinasixin.Conversation;
import com.xiaomi.channel.sinasixin.SinaMessage;
import com.xiaomi.channel_mface.R;

import java.util.ArrayList;
import java.util.Vector;

final public class WifiMessage$SinaSms implements WifiMessage.SinaSmsColumns {

    public static final Uri CONTENT_URI = SinaSmsProvider.smsUri;
    /**
     * Column order must match the INDEX_ constants, since getRecentMessages and getMessage read
     * cursors from this projection by position.
     */
    public static String PROJECTION[] = {
        "body", "is_inbound", "sender_id", "sent_time", "sina_sid", "send_failed", "sms_type", "_id", "unread", "att_id"
    };
    public static final int INDEX_BODY = 0;
    public static final int INDEX_IS_INBOUND = 1;
    public static final int INDEX_SENDER_ID = 2;
    public static final int INDEX_SENT_TIME = 3;
    public static final int INDEX_SINA_SID = 4;
    public static final int INDEX_SEND_FAILED = 5;
    public static final int INDEX_SMS_TYPE = 6;
    public static final int INDEX_ID = 7;
    public static final int INDEX_UNREAD = 8;
    public static final int INDEX_ATT_ID = 9;

    /**
     * Maps a SinaMessage onto columns: senderId to _id, peerId to sender_id, nick to sina_sid,
     * outgoing to is_inbound, pending to send_failed, ttl to sms_type and visible to unread. The
     * flags are stored as 1 or 0. sina_sid and att_id are left out when nick is empty or there is
     * no attachment. The id is parsed from the second path segment of the new row's URI before the
     * conversation summary is refreshed.
     */
    public static long insertMessage(Context context, SinaMessage sinaMessage) {
        long messageId;
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("_id", sinaMessage.senderId);
        contentvalues.put("body", sinaMessage.content);
        contentvalues.put("is_inbound", Integer.valueOf(sinaMessage.outgoing ? 1 : 0));
        contentvalues.put("sender_id", sinaMessage.peerId);
        contentvalues.put("sent_time", Long.valueOf(sinaMessage.sentTime));
        if (!TextUtils.isEmpty(sinaMessage.nick)) {
        contentvalues.put("sina_sid", sinaMessage.nick);
        }

        contentvalues.put("send_failed", Integer.valueOf(sinaMessage.pending ? 1 : 0));
        contentvalues.put("sms_type", Integer.valueOf(sinaMessage.ttl));
        contentvalues.put("unread", Integer.valueOf(sinaMessage.visible ? 1 : 0));
        if (sinaMessage.attachment != null) {
            contentvalues.put("att_id", Long.valueOf(sinaMessage.attachment.attachmentId));
        }
        Uri uri = context.getContentResolver().insert(CONTENT_URI, contentvalues);
        messageId = Long.parseLong(uri.getPathSegments().get(1));
        updateThread(context);
        return messageId;

    }

    /**
     * Returns up to msgNum messages whose sender_id is userId, newest first, with the LIMIT
     * appended to the sort order string. Each row is read back with the inverse of insertMessage's
     * mapping.
     */
    public static ArrayList<SinaMessage> getRecentMessages(Context context, String userId, int msgNum) {
        ArrayList<SinaMessage> smslist = new ArrayList<SinaMessage>();
        Cursor cursor = null;

        try {
            String sortOrder = "sent_time DESC LIMIT " + msgNum;
            cursor = context.getContentResolver().query(SinaSmsProvider.smsUri, PROJECTION, "sender_id = ?", new String[] {
                userId
            }, sortOrder);
            if (cursor != null && cursor.moveToFirst()) {
                while (true) {
                    SinaMessage sinaMessage = new SinaMessage();
                    sinaMessage.senderId = cursor.getString(7);
                    sinaMessage.content = cursor.getString(0);
                    // A stored 1 in is_inbound reads back as outgoing, matching how insertMessage
                    // wrote it.
                    sinaMessage.outgoing = cursor.getString(1).equals("1") ? true : false;
                    sinaMessage.peerId = cursor.getString(2);
                    sinaMessage.sentTime = cursor.getLong(3);
                    sinaMessage.nick = cursor.getString(4);
                    sinaMessage.pending = cursor.getString(5).equals("1") ? true : false;
                    sinaMessage.ttl = cursor.getInt(6);
                    sinaMessage.visible = cursor.getInt(8) == 1;
                    String attId = cursor.getString(9);
                    // A null att_id column reads as null, which isEmpty treats as no attachment;
                    // otherwise the attachment is loaded through
                    // WifiMessage$Sms.getAttachmentById.
                    if (!TextUtils.isEmpty(attId)) {
                        sinaMessage.attachment = WifiMessage$Sms.getAttachmentById(Long.parseLong(attId), context);
                    }

                    smslist.add(sinaMessage);
                    if (!cursor.moveToNext()) {
                        break;
                    }
                }
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return smslist;
    }

    /**
     * Adds unreadCount to the count stored at column 2 of WifiMessage.Threads.COLUMNS in the
     * conversation row for the "502" buddy, then writes the sum back. Example: a stored 3 plus an
     * unreadCount of 2 writes 5. With no row, the sum is just unreadCount and the update matches
     * nothing.
     */
    public static void updateUnreadCount(int unreadCount, Context context) {
        int buddyId = WifiMessage$Buddy.getIdByAccountName(JIDUtils.toXiaomiJid("502"), context);
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append("buddy_id").append(" = ?");
        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(WifiMessage.Threads.CONVERSATIONS_URI, WifiMessage.Threads.COLUMNS, stringbuilder.toString(), new String[] {
                String.valueOf(buddyId)
            }, null);
            if (cursor.moveToFirst()) {
                int UnreadCount = cursor.getInt(2);
                if (UnreadCount != 0) {
                    unreadCount += UnreadCount;
                }
            }
        }
        finally {

            if (cursor != null) {
                cursor.close();
            }
        }

        ContentValues contentvalues = new ContentValues();
        contentvalues.put("unread_count", Integer.valueOf(unreadCount));
        context.getContentResolver().update(WifiMessage.Threads.CONVERSATIONS_URI, contentvalues, stringbuilder.toString(), new String[] {
            String.valueOf(buddyId)
        });
    }

    /**
     * Rebuilds the "502" buddy's conversation row from WifiMessage.SinaThread.getLatestThread.
     * With no thread the row is deleted. Otherwise sms_time gets the thread's date and sms_body a
     * summary, and the row is updated if it exists or else inserted with buddy_id.
     */
    public static void updateThread(Context context) {
        int buddyId = WifiMessage$Buddy.getIdByAccountName(JIDUtils.toXiaomiJid("502"), context);
        Cursor cursor = null;

        try {
            Conversation conversation = WifiMessage.SinaThread.getLatestThread(context);
            if (conversation == null) {
                context.getContentResolver().delete(WifiMessage.Threads.CONVERSATIONS_URI, "buddy_id= ?", new String[] {
                    String.valueOf(buddyId)
                });
                return;
            }

            // conversation.subject is looked up as a message _id, and that message's direction
            // picks the summary prefix.
            SinaMessage sinaMessage = getMessage(context, conversation.subject);
            cursor = context.getContentResolver().query(WifiMessage.Threads.CONVERSATIONS_URI, WifiMessage.Threads.COLUMNS, "buddy_id= ?", new String[] {
                String.valueOf(buddyId)
            }, null);
            String smsBody;
            // When outgoing is set, the prefix is the conversation's name, or its threadId if the
            // name is empty; otherwise it is the sina_me string.
            if (sinaMessage.outgoing) {
                if (!TextUtils.isEmpty(conversation.name)) {
                    smsBody = String.format("%s:%s", new Object[] {
                        conversation.name, conversation.lastMessage
                    });
                }
                else {
                    smsBody = String.format("%s:%s", new Object[] {
                        conversation.threadId, conversation.lastMessage
                    });
                }
            }
            else {
                smsBody = String.format("%s:%s", new Object[] {
                    context.getString(R.string.sina_me), conversation.lastMessage
                });
            }

            if (cursor.moveToFirst()) {
                ContentValues values = new ContentValues();
                values.put("sms_time", Long.valueOf(conversation.date));
                values.put("sms_body", smsBody);
                context.getContentResolver().update(WifiMessage.Threads.CONVERSATIONS_URI, values, "buddy_id=?", new String[] {
                    String.valueOf(buddyId)
                });
            }
            else {
                ContentValues contentvalues = new ContentValues();
                contentvalues.put("sms_time", Long.valueOf(conversation.date));
                contentvalues.put("buddy_id", (new StringBuilder()).append(buddyId).toString());
                contentvalues.put("sms_body", smsBody);
                context.getContentResolver().insert(WifiMessage.Threads.CONVERSATIONS_URI, contentvalues);
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    public static void deleteMessage(Context context, String messageId) {
        context.getContentResolver().delete(CONTENT_URI, "_id = ?", new String[] {
            messageId
        });
    }

    /**
     * Clears the failure flag and stores newId in sina_sid on the row whose _id is oldId, so later
     * lookups by sina_sid find it under newId.
     */
    public static void markSent(Context context, String newId, String oldId) {
        ContentValues values = new ContentValues();
        values.put("send_failed", Integer.valueOf(0));
        values.put("sina_sid", newId);
        context.getContentResolver().update(CONTENT_URI, values, "_id = ?", new String[] {
            oldId
        });
    }

    /**
     * Builds one row per message with insertMessage's mapping, except that body is omitted when
     * content is empty, and stores them in one bulkInsert. updateThread runs first, so when it has
     * to insert the conversation row, updateUnreadCount then finds that row to add to. The whole
     * batch size is added whatever each message's visible flag is; for example, 4 messages on a
     * stored count of 1 leave 5.
     */
    public static void insertMessages(Context context, Vector<SinaMessage> sinaMsgs) {
        ContentValues[] values = new ContentValues[sinaMsgs.size()];
        for (int i = 0; i < sinaMsgs.size(); i++) {
            SinaMessage message = sinaMsgs.get(i);
            values[i] = new ContentValues();
            values[i].put("_id", message.senderId);
            if (!TextUtils.isEmpty(message.content)) {
                values[i].put("body", message.content);
            }
            values[i].put("is_inbound", Integer.valueOf(message.outgoing ? 1 : 0));
            values[i].put("sender_id", message.peerId);
            values[i].put("sent_time", Long.valueOf(message.sentTime));
            if (!TextUtils.isEmpty(message.nick)) {
                values[i].put("sina_sid", message.nick);
            }

            values[i].put("unread", Integer.valueOf(message.visible ? 1 : 0));
            values[i].put("send_failed", Integer.valueOf(message.pending ? 1 : 0));
            values[i].put("sms_type", Integer.valueOf(message.ttl));
            if (message.attachment != null) {
                values[i].put("att_id", Long.valueOf(message.attachment.attachmentId));
            }

        }

        context.getContentResolver().bulkInsert(CONTENT_URI, values);
        updateThread(context);
        updateUnreadCount(sinaMsgs.size(), context);
    }

    /**
     * True when a first row with this sina_sid exists; none of the projected columns are read.
     */
    public static boolean existsSid(Context context, String sid) {
        Cursor cursor = context.getContentResolver().query(CONTENT_URI, PROJECTION, "sina_sid = ?", new String[] {
            sid
        }, null);
        boolean nextmessage = cursor.moveToFirst();
        if (cursor != null) {
            cursor.close();
        }

        return nextmessage;
    }

    /**
     * Returns the sina_sid of every row for userId whose is_inbound and unread columns are both 1;
     * the three placeholders bind in order to "1", userId and "1".
     */
    public static ArrayList<String> getUnreadInboundSids(Context context, String userId) {
        ArrayList<String> sids = new ArrayList<String>();
        Cursor cursor = null;

        try {
            StringBuilder stringbuilder = new StringBuilder();
            stringbuilder.append("is_inbound").append(" = ?").append(" AND ").append("sender_id").append(" = ?").append(" AND ").append("unread").append(" = ?");
            String selections = stringbuilder.toString();
            cursor = context.getContentResolver().query(CONTENT_URI, new String[] {
                "sina_sid"
            }, selections, new String[] {
                "1", userId, "1"
            }, null);
            if (cursor != null && cursor.moveToFirst()) {
                while (true) {
                    sids.add(cursor.getString(0));
                    if (!cursor.moveToNext()) {
                        break;
                    }
                }
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return sids;
    }
    /**
     * Sets unread to 0 on every row carrying this sina_sid.
     */
    public static void markRead(Context context, String sina_sid) {
        ContentValues values = new ContentValues();
        values.put("unread", "0");
        context.getContentResolver().update(CONTENT_URI, values, "sina_sid = ?", new String[] {
            sina_sid
        });
    }

    /**
     * Returns null when no row has this _id, and the finally block still closes the cursor on that
     * early return. Otherwise the row is read with the same mapping as getRecentMessages,
     * including the attachment lookup.
     */
    public static SinaMessage getMessage(Context context, String id) {
        Cursor cursor = null;
        SinaMessage message = null;
        try {
            cursor = context.getContentResolver().query(SinaSmsProvider.smsUri, PROJECTION, "_id = ?", new String[] {
                id
            }, null);
            if(!cursor.moveToFirst()){
                return null;
            }else{
                message = new SinaMessage();
                message.senderId = cursor.getString(7);
                message.content = cursor.getString(0);
                message.outgoing = cursor.getString(INDEX_IS_INBOUND).equals("1") ? true : false;
                message.peerId = cursor.getString(INDEX_SENDER_ID);
                message.sentTime = cursor.getLong(INDEX_SENT_TIME);
                message.nick = cursor.getString(INDEX_SINA_SID);
                message.pending = cursor.getString(INDEX_SEND_FAILED).equals("1") ? true : false;
                message.ttl = cursor.getInt(INDEX_SMS_TYPE);
                message.visible = cursor.getInt(INDEX_UNREAD) == 1;
                String attId = cursor.getString(INDEX_ATT_ID);
                if (!TextUtils.isEmpty(attId)) {
                    message.attachment = WifiMessage$Sms.getAttachmentById(Long.parseLong(attId), context);
                }
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return message;
    }

}
