/*
 * Static helpers that read and write message rows and attachment rows through the provider's two
 * content URIs. They turn message objects into ContentValues and back, and turn cursor rows into
 * Attachment objects. After writes they keep the conversation threads and the attachment cache in
 * step: attachment edits re-read the row to re-cache it, and message deletes refresh or sync the
 * owning thread afterwards. The class holds no mutable fields. Its only shared lock is the class
 * monitor, which the two synchronized draft methods take.
 */
package com.xiaomi.channel.providers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.xiaomi.channel.ChannelApplication;
import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.data.Attachment;
import com.xiaomi.channel.data.MessageData;
import com.xiaomi.channel.data.MucMessage;
import com.xiaomi.channel.sync.AttachmentUtils;
import com.xiaomi.channel.sync.SubscriptionUtils;
import com.xiaomi.channel_mface.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

// 消息类。
public final class WifiMessage$Sms implements WifiMessage.AttachmentColumns, WifiMessage.SmsColumns {
    /**
     * Both URIs are aliases of the provider's constants. Attachment helpers use ATTACHMENT_URI and
     * message helpers use CONTENT_URI or SmsContentProvider.SMS_URI directly.
     */
    public static final Uri ATTACHMENT_URI = SmsContentProvider.ATTACHMENTS_URI;
    public static final Uri CONTENT_URI = SmsContentProvider.SMS_URI;
    /**
     * SQL AND binds tighter than OR, so this matches a sender's one-to-one rows (multi_sender_id
     * 0) or any row whose multi_sender_id equals the same value. Callers therefore bind the same
     * id twice.
     */
    private static final String SELECTION_SENDER_OR_MULTI = "(sender_id = ? AND multi_sender_id = 0 OR multi_sender_id = ?)";
    public static final String SELECTION_SENDER = "(sender_id = ? AND multi_sender_id = 0)";
    public static final String SELECTION_MULTI_SENDER_ID = "(multi_sender_id = ?)";
    /**
     * Status 100 is STATUS_DRAFT. The two draft selections are what upsertOutgoing and
     * deleteMessagesOf use to find the single draft row of a conversation.
     */
    public static final String SELECTION_SENDER_DRAFT = "(sender_id = ? AND multi_sender_id = 0 AND outbound_status=100)";
    public static final String SELECTION_MUC_DRAFT = "(multi_sender_id = ? AND outbound_status=100)";
    /**
     * Drafts are hidden everywhere. Status 13 (STATUS_SMS_SENT) is hidden only for one-to-one
     * rows; group rows with that status stay visible.
     */
    public static final String SELECTION_VISIBLE = "((multi_sender_id=0 AND outbound_status!=13 AND outbound_status!=100) OR (multi_sender_id!=0 AND outbound_status!=100))";
    public static final String SELECTION_MULTI_SENDER = "(multi_sender_id != 0)";
    public static final String SELECTION_NOT_MULTI_SENDER = "(multi_sender_id == 0)";
    public static final String SELECTION_NOT_DRAFT = "(outbound_status!=100)";
    /**
     * The numbers in these selections match STATUS_SMS_UNSENT/STATUS_SMS_RESEND (11, 12) and
     * STATUS_NONE/STATUS_UNSENT/STATUS_SENT (0, 1, 2). The "_BEFORE" variants bind a sent_time
     * cutoff.
     */
    public static final String SELECTION_SMS_RESEND = "(is_inbound=0) AND (outbound_status=11 OR outbound_status=12)";
    public static final String SELECTION_OUTGOING = "(is_inbound=0) AND (outbound_status=0 OR outbound_status=1 OR outbound_status=2)";
    public static final String SELECTION_RESEND_BEFORE = "(is_inbound=0) AND (outbound_status=2) AND (sent_time<?)";
    public static final String SELECTION_UNSENT = "(is_inbound=0) AND (outbound_status=0 OR outbound_status=1)";
    public static final String SELECTION_UNSENT_BEFORE = "(is_inbound=0) AND (outbound_status=0 OR outbound_status=1) AND (sent_time<?)";
    public static final String SELECTION_UNREAD = "is_read=0";
    /**
     * The column order is relied on by index. getMucMessages reads positions 0 to 11 by number,
     * and getSentTime reads index 6, which is sent_time.
     */
    public static final String[] PROJECTION_FULL;
    public static final String[] PROJECTION_READ_STATE;
    /**
     * Values up to STATUS_READ form an ordered progression that updateOutboundStatus only moves
     * forward. The SMS statuses and STATUS_DRAFT are written unconditionally.
     */
    public static final int STATUS_NONE = 0;
    public static final int STATUS_UNSENT = 1;
    public static final int STATUS_SENT = 2;
    public static final int STATUS_RECEIVED = 3;
    public static final int STATUS_READ = 4;
    public static final int STATUS_LAST_READ = 5;
    public static final int STATUS_SMS_UNSENT = 11;
    public static final int STATUS_SMS_RESEND = 12;
    public static final int STATUS_SMS_SENT = 13;
    public static final int STATUS_SMS_FAIL = 14;
    public static final int STATUS_DRAFT = 100;
    public static final int STATUS_DEFAULT = 0;
    /**
     * Plain integer aliases; STATE_SIX is used as a column index into PROJECTION_FULL by
     * getSentTime.
     */
    public static final int STATE_ZERO = 0;
    public static final int STATE_ONE = 1;
    public static final int STATE_ONE_ALT = 1;
    public static final int STATE_TWO = 2;
    public static final int STATE_THREE = 3;
    public static final int STATE_FOUR = 4;
    public static final int STATE_FIVE = 5;
    public static final int STATE_SIX = 6;
    public static final int STATE_SEVEN = 7;
    public static final int STATE_EIGHT = 8;
    public static final int STATE_NINE = 9;
    public static final int STATE_TEN = 10;
    public static final int STATE_ELEVEN = 11;

    static {
        PROJECTION_FULL = new String[]{"body", "is_inbound", "is_read", "outbound_status", "received_time", "sender_id", "sent_time", "multi_sender_id", "_id", "type", "application_mes_id", "remind_mes_id"};
        PROJECTION_READ_STATE = new String[]{"_id", "is_read"};
    }

    /**
     * An empty list returns 0 without touching the resolver. Otherwise the result is whatever
     * count the provider's bulkInsert reports.
     */
    public static int bulkInsertValues(ArrayList<ContentValues> messages, Context context) {
        if (messages.size() == 0) {
            return 0;
        }
        ContentValues[] cvs = new ContentValues[messages.size()];
        messages.toArray(cvs);

        ContentResolver cr = context.getContentResolver();
        return cr.bulkInsert(CONTENT_URI, cvs);
    }

    /**
     * Returns the _id of the first attachment row with this local_path, or -1 when the cursor is
     * null or has no rows.
     */
    public static long getIdByLocalPath(Context context, String path) {
        long id = -1;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    ATTACHMENT_URI, new String[] { "_id" }, "local_path = ?",
                    new String[] { path },
                    null);
            if (cursor == null) {
                return -1;
            }

            if (!cursor.moveToFirst()) {
                return -1;
            }
            id = cursor.getLong(0);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return id;
    }

    /**
     * Builds one message row and inserts it, then stores its attachment against the new id. _id is
     * sent only when positive, so a zero or negative id lets the provider assign one. An empty
     * body or device id leaves that column out.
     */
    public static long insertMessage(MessageData message, Context context) {
        ContentValues cv = new ContentValues();
        if (message.getMsgId() > 0) {
            cv.put("_id", message.getMsgId());
        }
        if (!TextUtils.isEmpty(message.body)) {
            cv.put("body", message.body);
        }
        cv.put("is_inbound", message.inbound ? 1 : 0);
        cv.put("is_read", message.read ? 1 : 0);
        cv.put("outbound_status", message.outboundStatus);
        cv.put("sent_time", message.sentTime);
        cv.put("received_time", message.receivedTime);
        cv.put("sender_id", message.senderId);
        cv.put("sender_sms_id", message.senderSmsId);
        cv.put("multi_sender_id", message.multiSenderId);
        cv.put("type", message.type);
        cv.put("application_mes_id", message.applicationMesId);
        cv.put("remind_mes_id", message.remindMesId);

        if (!TextUtils.isEmpty(message.senderDeviceId)) {
            cv.put("sender_device_id", message.senderDeviceId);
        }
        ContentResolver cr = context.getContentResolver();
        Uri messageUri = cr.insert(CONTENT_URI, cv);
        // The id is parsed from the second path segment of the returned URI. For example, segments
        // [x, "57"] give 57; a non-numeric segment throws NumberFormatException.
        long msgId = Long.parseLong(messageUri.getPathSegments().get(1));

        // An attachmentId of 0 means no attachment row exists yet, so a new one is inserted keyed
        // to msgId. Any other value updates the existing row to point at this message.
        if (msgId > 0 && message.attachment != null) {
            if (message.attachment.attachmentId == 0) {
                WifiMessage.Att.insertForExtId(msgId, message.attachment, context);
            }
            else {
                WifiMessage.Att.updateAttachment(msgId, message.attachment, context);
            }
        }

        return msgId;
    }

    /**
     * Looks up the attachment by ext_id, the owning message id, and caches it under that id
     * through cacheAttachmentForResId. Returns null, with nothing cached, when there is no row.
     */
    public static Attachment getAttachmentByExtId(long id, Context context) {
        Attachment att = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    ATTACHMENT_URI, WifiMessage.AttachmentColumns.projection, "ext_id = ?",
                    new String[] { String.valueOf(id) }, null);
            if (cursor == null) {
                return null;
            }

            if (!cursor.moveToFirst()) {
                return null;
            }
            att = cursorToAttachment(cursor);
            AttachmentUtils.cacheAttachmentForResId(id, att);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return att;
    }

    /**
     * Column positions are resolved by name, so any cursor whose projection holds all nine columns
     * works. The values are passed to the Attachment constructor in the order _id, mime_type,
     * filename, resource_id, local_path, file_size, status, audio_len, extension.
     */
    public static Attachment cursorToAttachment(Cursor cursor) {
        int idIndex = cursor.getColumnIndex("_id");
        int mimeTypeIndex = cursor.getColumnIndex("mime_type");
        int filenameIndex = cursor.getColumnIndex("filename");
        int resourceIdIndex = cursor.getColumnIndex("resource_id");
        int localPathIndex = cursor.getColumnIndex("local_path");
        int sizeIndex = cursor.getColumnIndex("file_size");
        int statusIndex = cursor.getColumnIndex("status");
        int audioLenIndex = cursor.getColumnIndex("audio_len");
        int extensionIndex = cursor.getColumnIndex("extension");
        Attachment att = new Attachment(cursor.getLong(idIndex),
                cursor.getString(mimeTypeIndex),
                cursor.getString(filenameIndex),
                cursor.getString(resourceIdIndex),
                cursor.getString(localPathIndex),
                cursor.getLong(sizeIndex),
                cursor.getInt(statusIndex),
                cursor.getInt(audioLenIndex),
                cursor.getString(extensionIndex)
        );
        return att;
    }

    /**
     * Maps a status to a localized label. STATUS_NONE, STATUS_LAST_READ and any value not listed
     * fall through and return null, so callers must handle a null label.
     */
    public static String getStatusText(int status, Context context) {
        String statusText = null;
        switch (status) {
            case STATUS_UNSENT:
                statusText = context.getString(R.string.unsent);
                break;
            case STATUS_SENT:
                statusText = context.getString(R.string.sent);
                break;
            case STATUS_RECEIVED:
                statusText = context.getString(R.string.received);
                break;
            case STATUS_READ:
                statusText = context.getString(R.string.read);
                break;
            case STATUS_SMS_UNSENT:
                statusText = context.getString(R.string.sms_unsent);
                break;
            case STATUS_SMS_RESEND:
                statusText = context.getString(R.string.sms_resend);
                break;
            case STATUS_SMS_SENT:
                statusText = context.getString(R.string.sms_sent);
                break;
            case STATUS_SMS_FAIL:
                statusText = context.getString(R.string.sms_fail);
                break;
            case STATUS_DRAFT:
                statusText = context.getString(R.string.draft);
                break;
        }
        return statusText;
    }

    /**
     * Writes the attachment's status column, then refreshAttachment re-reads the row so the cached
     * Attachment carries the new value instead of the old one.
     */
    public static void updateStatus(long id, int status, Context context) {
        ContentValues cv = new ContentValues();
        cv.put("status", status);
        context.getContentResolver().update(
                ATTACHMENT_URI,
                cv, "_id = ?",
                new String[] { String.valueOf(id) });

        refreshAttachment(id, context);
    }

    /**
     * Same write-then-refresh pattern as updateStatus, applied to the resource_id column.
     */
    public static void updateResourceId(long id, String resourceId, Context context) {
        ContentValues cv = new ContentValues();
        cv.put("resource_id", resourceId);
        context.getContentResolver().update(
                ATTACHMENT_URI,
                cv, "_id = ?",
                new String[] { String.valueOf(id) });

        refreshAttachment(id, context);
    }

    /**
     * Deletes only the draft row (outbound_status 100) of a one-to-one sender or a group, chosen
     * by isMulti. It queries first so the thread is refreshed only when a draft actually existed.
     * It is synchronized on the class together with upsertOutgoing, so saving and clearing a draft
     * cannot interleave.
     */
    public static synchronized void deleteMessagesOf(long senderId, boolean isMulti, Context context, boolean updateThread) {
        String selection;
        if (isMulti) {
            selection = SELECTION_MUC_DRAFT;
        }
        else {
            selection = SELECTION_SENDER_DRAFT;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(CONTENT_URI, null,
                    selection,
                    new String[] { String.valueOf(senderId) }, null);
            if (cursor != null && cursor.getCount() > 0) {
                context.getContentResolver().delete(CONTENT_URI, selection,
                        new String[] { String.valueOf(senderId) });
                if (updateThread) {
                    WifiMessage.Threads.refreshThread(context, String.valueOf(senderId), isMulti);
                }
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * ids is the set of messages to keep. Every other row of this sender or group is deleted,
     * except rows of type 23, 25, 26 or 28. An empty set deletes the whole thread instead and
     * returns early.
     */
    public static void batchDeleteMessages(long senderId, boolean isMuc, HashSet<Long> ids, Context context) {
        if (ids.isEmpty()) {
            WifiMessage.Threads.deleteThread(senderId, context);
            return;
        }
        Iterator<Long> it = ids.iterator();
        StringBuilder whereRestriction = new StringBuilder(SELECTION_SENDER_OR_MULTI);
        whereRestriction.append(" and (type != 23 and type != 26 and type != 28 and type != 25)");
        whereRestriction.append(" and ").append("_id").append(" not in (");
        // For ids {5, 9} the loop appends "'5','9'," and setCharAt then turns the trailing comma
        // into ')', giving "_id not in ('5','9')". The early return above guarantees at least one
        // comma exists to replace.
        while (it.hasNext()) {
            whereRestriction.append("'" + it.next().toString() + "',");
        }
        whereRestriction.setCharAt(whereRestriction.length() - 1, ')');
        // The selection starts with SELECTION_SENDER_OR_MULTI, so senderId is bound twice, once
        // for sender_id and once for multi_sender_id.
        int delCount = context.getContentResolver().delete(CONTENT_URI, whereRestriction.toString(),
                        new String[] { String.valueOf(senderId), String.valueOf(senderId) });
        MyLog.info("batch delete" + delCount + "SMS succeed");
        // After the delete the thread summary is rebuilt, and the whole attachment cache is
        // cleared because deleted message ids are not tracked individually.
        WifiMessage.Threads.refreshThread(context, String.valueOf(senderId), isMuc);
        AttachmentUtils.clearCache();
    }


    /**
     * Inserts one message per entry of SubscriptionUtils.ROBOT_KEYS, each attributed to the buddy
     * id returned for the fixed account string, with both timestamps set to the current time.
     */
    public static void insertWelcomeMessages(Context context) {
        long id = WifiMessage$Buddy.getOrCreateBuddyId("114@xiaomi.com", context, true);
        String[] keys = SubscriptionUtils.ROBOT_KEYS;
        int count = keys.length;
        for (int i = 0; i < count; ++i) {
            String key = keys[i];
            MessageData msg = new MessageData(key, true, false, 0, System.currentTimeMillis(), System.currentTimeMillis(), id, "", 0, 1, null, 0, 0, null);
            insertMessage(msg, context);
        }
    }

    /**
     * Sets is_read to 1 on a single row. The thread summary is not refreshed here.
     */
    public static void markRead(Context context, long msgId) {
        ContentValues cv = new ContentValues();
        cv.put("is_read", 1);
        context.getContentResolver().update(CONTENT_URI,
                cv, "_id = ?",
                new String[] { String.valueOf(msgId) });
    }

    /**
     * Writes an in-memory Attachment back to its row by attachmentId and forces attachment_id to
     * 1. The column mapping is: url to mime_type, location to filename, thumbnail to resource_id,
     * title to local_path, width to status, height to audio_len. The cache is updated from the
     * passed object rather than by re-reading the row.
     */
    public static void updateAttachment(Attachment attachment, Context context) {
        ContentValues cv = new ContentValues();
        cv.put("attachment_id", 1);
        cv.put("mime_type", attachment.url);
        cv.put("filename", attachment.location);
        cv.put("resource_id", attachment.thumbnail);
        cv.put("local_path", attachment.title);
        cv.put("file_size", attachment.size);
        cv.put("status", attachment.width);
        cv.put("audio_len", attachment.height);
        cv.put("extension", attachment.extension);
        context.getContentResolver().update(
                ATTACHMENT_URI,
                cv, "_id = ?",
                new String[] { String.valueOf(attachment.attachmentId) });

        AttachmentUtils.cacheAttachment(attachment);
    }

    /**
     * Updates outbound_status of the row whose _id equals smsId. An empty smsId is ignored.
     */
    public static void updateOutboundStatus(String smsId, int status, Context context) {
        if (TextUtils.isEmpty(smsId)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("outbound_status", status);
        StringBuilder whereClause = new StringBuilder();
        whereClause.append("_id").append(" = ?");
        // For statuses up to STATUS_READ the update applies only when the stored value is lower,
        // so status only moves forward. For example, writing 3 over a stored 2 succeeds, but over
        // a stored 4 it matches nothing and updateCount is 0.
        if (status <= STATUS_READ) {
            whereClause.append(" AND ").append("outbound_status").append("<").append(status);
        }
        int updateCount = context.getContentResolver().update(CONTENT_URI, values, whereClause.toString(), new String[] { smsId });
        // The conversation row is updated only when exactly one message changed. A zero count,
        // such as a stale status or an unknown id, is just logged, and the thread keeps its old
        // sms_outbound_status.
        if (updateCount != 1) {
            MyLog.info(String.format("unexpected result count (%d) when update the Sms outbound status", updateCount));
        }
        else {
            ContentValues threadValues = new ContentValues();
            threadValues.put("sms_outbound_status", status);
            context.getContentResolver().update(WifiMessage.Threads.CONVERSATIONS_URI, threadValues, "sms_id = ?", new String[] { smsId });
        }
    }

    /**
     * Saves the conversation draft. It first tries to update the existing draft row, chosen by
     * isMuc, and inserts a new one only when nothing was updated. It then refreshes the thread so
     * the draft shows there.
     */
    public static synchronized void upsertOutgoing(String body, long senderId, boolean isMuc, Context context) {
        String selection;
        if (isMuc) {
            selection = SELECTION_MUC_DRAFT;
        }
        else {
            selection = SELECTION_SENDER_DRAFT;
        }
        ContentValues cv = new ContentValues();
        // A fresh id is taken from nextSid on every save, so an update also replaces the draft
        // row's _id.
        cv.put("_id", ChannelApplication.nextSid(context));
        cv.put("body", body);
        cv.put("is_inbound", 0); // sent from current account
        cv.put("is_read", 1); // own sent sms is always read
        cv.put("outbound_status", STATUS_DRAFT);
        long time = System.currentTimeMillis();
        cv.put("sent_time", time);
        cv.put("received_time", time);
        cv.put("sender_id", senderId);
        // Only group drafts set multi_sender_id, to the same id as sender_id, which is the column
        // SELECTION_MUC_DRAFT matches on the next save.
        if (isMuc) {
            cv.put("multi_sender_id", senderId);
        }
        int nrofAffected = context.getContentResolver()
                .update(CONTENT_URI,
                        cv,
                        selection,
                        new String[] {String.valueOf(senderId)});
        if (nrofAffected <= 0) {
            context.getContentResolver().insert(CONTENT_URI, cv);
        }

        WifiMessage.Threads.refreshThread(context, String.valueOf(senderId), isMuc);
    }

    /**
     * A null or empty list is ignored. Unlike bulkInsertMessages, no received_time is written, and
     * is_read is filled with text instead of a 0 or 1 flag.
     */
    public static void bulkInsertMucMessages(List<MucMessage> lm, Context context) {
        if (lm != null && lm.size() > 0) {
            ContentValues[] cvs = new ContentValues[lm.size()];
            int i = 0;
            for (MucMessage message : lm) {
                cvs[i] = new ContentValues();
                if (message.getMsgId() > 0) {
                    cvs[i].put("_id", message.getMsgId());
                }
                if (!TextUtils.isEmpty(message.getBody())) {
                    cvs[i].put("body", message.getBody());
                }
                cvs[i].put("is_inbound", message.isInbound() ? 1 : 0);
                cvs[i].put("outbound_status", message.getOutboundStatus());
                cvs[i].put("sent_time", message.getSendTime());
                cvs[i].put("sender_id", message.getFromRes());
                cvs[i].put("multi_sender_id", message.getGroupId());
                cvs[i].put("type", message.getMessageType());
                cvs[i].put("application_mes_id", message.getOpenAppId());
                cvs[i].put("remind_mes_id", message.getRemindId());
                // the is_read column carries the message's extra JSON
                final String mucMesExtraJson = message.toExtraJson();
                // getMucMessages reads this back from column 2 of PROJECTION_FULL and passes it to
                // setExtraFromJson, so the two methods must agree on this column.
                cvs[i].put("is_read", mucMesExtraJson);

                if (!TextUtils.isEmpty(message.getSenderDeviceId())) {
                    cvs[i].put("sender_device_id", message.getSenderDeviceId());
                }
                i++;
            }

            context.getContentResolver().bulkInsert(CONTENT_URI, cvs);
        }
    }

    /**
     * Uses the same column mapping as insertMessage but writes no attachment rows. An empty vector
     * passes a zero-length array straight to bulkInsert.
     */
    public static void bulkInsertMessages(Vector<MessageData> messages, Context context) {
        ContentValues[] cvs = new ContentValues[messages.size()];
        for (int i = 0; i < messages.size(); ++i) {
            MessageData message = messages.get(i);
            cvs[i] = new ContentValues();
            if (message.getMsgId() > 0) {
                cvs[i].put("_id", message.getMsgId());
            }
            if (!TextUtils.isEmpty(message.body)) {
                cvs[i].put("body", message.body);
            }
            cvs[i].put("is_inbound", message.inbound ? 1 : 0);
            cvs[i].put("is_read", message.read ? 1 : 0);
            cvs[i].put("outbound_status", message.outboundStatus);
            cvs[i].put("sent_time", message.sentTime);
            cvs[i].put("received_time", message.receivedTime);
            cvs[i].put("sender_id", message.senderId);
            cvs[i].put("sender_sms_id", message.senderSmsId);
            cvs[i].put("multi_sender_id", message.multiSenderId);
            cvs[i].put("type", message.type);
            cvs[i].put("application_mes_id", message.applicationMesId);
            cvs[i].put("remind_mes_id", message.remindMesId);

            if (!TextUtils.isEmpty(message.senderDeviceId)) {
                cvs[i].put("sender_device_id", message.senderDeviceId);
            }
        }

        context.getContentResolver().bulkInsert(CONTENT_URI, cvs);
    }

    /**
     * Deletes one row by _id and then syncs the sender's thread through ThreadBump even when
     * nothing was deleted. It drops the cached attachment and returns true only when exactly one
     * row was removed.
     */
    public static boolean deletePplMessage(Context context, long messageId, long senderId) {
        MyLog.info("try to delete PPL Sms" + messageId);
        int rowsAffected = context.getContentResolver()
                .delete(SmsContentProvider.SMS_URI,
                        "_id=?",
                        new String[] {String.valueOf(messageId)});
        WifiMessage.ThreadBump.syncThreadFromSms(context, String.valueOf(senderId));
        if (rowsAffected == 1) {
            AttachmentUtils.removeCachedAttachment(messageId, context);
            return true;
        }
        return false;
    }

    /**
     * Same flow as deletePplMessage, except the thread is rebuilt with refreshThread using
     * threadId and isMulti.
     */
    public static boolean deleteMessage(Context context, long messageId, long threadId, boolean isMulti) {
        MyLog.info("try to delete " + messageId);
        int rowsAffected = context.getContentResolver()
                .delete(SmsContentProvider.SMS_URI,
                        "_id=?",
                        new String[] {String.valueOf(messageId)});
        WifiMessage.Threads.refreshThread(context, String.valueOf(threadId), isMulti);
        if (rowsAffected == 1) {
            AttachmentUtils.removeCachedAttachment(messageId, context);
            return true;
        }
        return false;
    }

    /**
     * Scans every type-25 row from botId and returns true at the first body starting with prefix.
     * Null bodies are skipped, and empty arguments return false without querying.
     */
    public static boolean hasMessageWithPrefix(Context context, String botId, String prefix) {
        if (TextUtils.isEmpty(botId) || TextUtils.isEmpty(prefix)) {
            return false;
        }
        final String selection = "sender_id = ? AND type = 25";
        final String[] selectionArgs = new String[] { botId };
        final String[] projection = new String[]{ "body" };
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(CONTENT_URI, projection, selection, selectionArgs, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return false;
            }
            do {
                String body = cursor.getString(0);
                if (null != body && body.startsWith(prefix)) {
                    return true;
                }
            } while (cursor.moveToNext());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Deletes the given ids, then refreshes one thread. Only the first matching row's sender and
     * group are read, so the ids are expected to belong to a single conversation. Returns true for
     * any non-empty set, even if nothing was deleted.
     */
    public static boolean deleteMessages(Context context, HashSet<Long> ids) {
        if (ids.isEmpty()) {
            return false;
        }
        Iterator<Long> it = ids.iterator();
        StringBuilder whereRestriction = new StringBuilder("_id");
        whereRestriction.append(" in (");
        while (it.hasNext()) {
            whereRestriction.append("'" + it.next().toString() + "',");
        }
        whereRestriction.setCharAt(whereRestriction.length() - 1, ')');
        String selection = whereRestriction.toString();
        String senderId = null;
        String multiSenderId = null;

        // The owner is read before the delete because the rows no longer exist afterwards.
        Cursor cursor = context.getContentResolver().query(CONTENT_URI,
                new String[] {"sender_id", "multi_sender_id"}, selection, null, null);
        if (cursor != null && cursor.moveToNext()) {
            senderId = cursor.getString(0);
            multiSenderId = cursor.getString(1);
            cursor.close();
        }

        int delCount = context.getContentResolver().delete(SmsContentProvider.SMS_URI, selection, null);
        MyLog.info("batch delete" + delCount + "SMS succeed");
        // A multi_sender_id that is empty or "0" means a one-to-one thread keyed by sender_id. Any
        // other value selects the group thread keyed by that group id.
        boolean isMMS = !(TextUtils.isEmpty(multiSenderId) || "0".equals(multiSenderId));
        WifiMessage.Threads.refreshThread(context, isMMS ? multiSenderId : senderId, isMMS);
        AttachmentUtils.clearCache();
        return true;
    }

    /**
     * Converts groupId with JIDUtils.toMucName and deletes every row with that multi_sender_id.
     * Returns true only when at least one row was removed; no thread is refreshed.
     */
    public static boolean deleteMucMessages(String groupId, Context context) {
        if(!TextUtils.isEmpty(groupId)) {
            String multiSenderId = JIDUtils.toMucName(groupId);
            MyLog.info("try to delete Muc messages of " + multiSenderId);
            int delCount = context.getContentResolver()
                    .delete(SmsContentProvider.SMS_URI,
                            "multi_sender_id=?",
                            new String[]{multiSenderId});

            MyLog.info("delete " + delCount + " messages of bigGroup " + multiSenderId);

            if(delCount > 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Looks up the attachment by its own _id and returns its ext_id column. Returns 0 when the
     * cursor is null or the row is missing.
     */
    public static long getExtId(long id, Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    ATTACHMENT_URI, WifiMessage.AttachmentColumns.projection, "_id = ?",
                    new String[] { String.valueOf(id) },
                    null);
            if (cursor == null) {
                return 0;
            }

            if (!cursor.moveToFirst()) {
                return 0;
            }
            return cursor.getLong(cursor.getColumnIndex("ext_id"));
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The sort string carries " LIMIT 1" after the ORDER BY clause, so only the row with the
     * highest _id comes back. Returns 0 when the table is empty.
     */
    public static long getLastId(Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    SmsContentProvider.SMS_URI, new String[] { "_id" }, null,
                    null,
                    " _ID DESC  LIMIT 1");
            if (cursor == null) {
                return 0;
            }

            if (!cursor.moveToFirst()) {
                return 0;
            }
            return cursor.getLong(0);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Binds senderId twice for SELECTION_SENDER_OR_MULTI. Returns ids as strings, and an empty
     * list rather than null when nothing matches.
     */
    public static ArrayList<String> getMessageIdsBySender(Context context, long senderId) {
        ArrayList<String> ids = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    SmsContentProvider.SMS_URI, new String[] { "_id" }, SELECTION_SENDER_OR_MULTI,
                    new String[] { String.valueOf(senderId), String.valueOf(senderId) },
                    null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ids.add(cursor.getString(0));
                }
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return ids;
    }

    /**
     * Rebuilds MucMessage objects from the rows of one group. Returns null only when the query
     * itself gives a null cursor, otherwise a possibly empty list.
     */
    public static List<MucMessage> getMucMessages(String groupId, Context context) {
        List<MucMessage> list = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    SmsContentProvider.SMS_URI, PROJECTION_FULL,
                    "multi_sender_id=?",
                    new String[] { groupId},
                    null);
            if (cursor != null) {
                list = new ArrayList<MucMessage>();
                String accountId = XiaoMiAccount.getJid(context).getUserId();
                if (cursor.moveToFirst()) {
                    do {
                        MucMessage message = new MucMessage();
                        // The indices follow PROJECTION_FULL: 8 is _id, 0 body, 1 is_inbound, 3
                        // outbound_status, 6 sent_time, 5 sender_id, 7 multi_sender_id, 9 type, 10
                        // application_mes_id, 11 remind_mes_id and 2 is_read.
                        message.setMsgId(cursor.getLong(8));
                        message.setBody(cursor.getString(0));
                        message.setInbound(cursor.getInt(1) == 1);
                        message.setOutboundStatus(cursor.getInt(3));
                        message.setSendTime(cursor.getLong(6));
                        String fromRes = cursor.getString(5);
                        message.setFromId(fromRes);
                        final String mGroupId = cursor.getString(7);
                        if (groupId.equals(mGroupId)) {
                            message.setGroupId(mGroupId);
                        } else {
                            MyLog.warn("数据库中读取的大群历史消息groupId与传入参数不匹配");
                            // In a do-while, continue jumps to the moveToNext condition, so a
                            // mismatching row is skipped without stalling the loop.
                            continue;
                        }
                        // Inbound rows are addressed from the group to the current account, and
                        // outbound rows from the account to the group. fromRes keeps the original
                        // sender_id either way.
                        if (message.isInbound()) {
                            message.setToId(accountId);
                            message.setFromId(groupId);
                        } else {
                            message.setFromId(accountId);
                            message.setToId(message.getGroupId());
                        }
                        message.setMessageType(cursor.getInt(9));
                        message.setOpenAppId(cursor.getLong(10));
                        message.setRemindId(cursor.getLong(11));
                        message.setFromRes(fromRes);
                        String extraJson = cursor.getString(2);
                        if (!TextUtils.isEmpty(extraJson)) {
                            message.setExtraFromJson(extraJson, context);
                        }

                        // Rows whose _id is not positive are dropped from the result.
                        if (message.getMsgId() > 0) {
                            list.add(message);
                        }
                    } while(cursor.moveToNext());
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Same write-then-refresh pattern as updateStatus, applied to the extension column.
     */
    public static void updateExtension(long id, String extension, Context context) {
        ContentValues cv = new ContentValues();
        cv.put("extension", extension);
        context.getContentResolver().update(
                ATTACHMENT_URI,
                cv, "_id = ?",
                new String[] { String.valueOf(id) });
        refreshAttachment(id, context);
    }

    /**
     * Returns true when the buddy has at least one type-28 row. An empty buddyId returns false
     * without querying.
     */
    public static boolean hasType28Message(Context context, String buddyId) {
        if (!TextUtils.isEmpty(buddyId)) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(
                        CONTENT_URI,
                        new String[]{"body"},
                        "sender_id = ? AND type = 28",
                        new String[]{buddyId},
                        null);
                return cursor.getCount() > 0;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return false;
    }

    /**
     * Same steps as deleteMessages, but the affected thread is synced through
     * ThreadBump.syncThreadFromSms instead of refreshThread.
     */
    public static boolean deletePplMessages(Context context, HashSet<Long> ids) {
        if (ids.isEmpty()) {
            return false;
        }
        Iterator<Long> it = ids.iterator();
        StringBuilder whereRestriction = new StringBuilder("_id");
        whereRestriction.append(" in (");
        while (it.hasNext()) {
            whereRestriction.append("'" + it.next().toString() + "',");
        }
        whereRestriction.setCharAt(whereRestriction.length() - 1, ')');
        String selection = whereRestriction.toString();
        String senderId = null;
        String multiSenderId = null;

        Cursor cursor = context.getContentResolver().query(CONTENT_URI,
                new String[] {"sender_id", "multi_sender_id"}, selection, null, null);
        if (cursor != null && cursor.moveToNext()) {
            senderId = cursor.getString(0);
            multiSenderId = cursor.getString(1);
            cursor.close();
        }

        int delCount = context.getContentResolver().delete(SmsContentProvider.SMS_URI, selection, null);
        MyLog.info("batch delete" + delCount + "PPL SMS succeed");
        boolean isMMS = !(TextUtils.isEmpty(multiSenderId) || "0".equals(multiSenderId));
        WifiMessage.ThreadBump.syncThreadFromSms(context, isMMS? multiSenderId : senderId);
        AttachmentUtils.clearCache();
        return true;
    }

    /**
     * Reads column index 6 of PROJECTION_FULL, which is sent_time. A missing row gives 0, whereas
     * getSentTimeOrDefault gives -1.
     */
    public static long getSentTime(long id, Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    CONTENT_URI, PROJECTION_FULL, "_id = ?",
                    new String[] { String.valueOf(id) },
                    null);
            if (cursor == null) {
                return 0;
            }

            if (!cursor.moveToFirst()) {
                return 0;
            }
            return cursor.getLong(STATE_SIX);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Same write-then-refresh pattern as updateStatus, applied to local_path.
     */
    public static void updateLocalPath(long id, String path, Context context) {
        ContentValues cv = new ContentValues();
        cv.put("local_path", path);
        context.getContentResolver().update(
                ATTACHMENT_URI,
                cv, "_id = ?",
                new String[] { String.valueOf(id) });
        refreshAttachment(id, context);
    }

    /**
     * Returns true when any row has this sender_sms_id, regardless of sender. Use
     * existsBySenderAndSmsId to scope the check to one sender.
     */
    public static boolean existsBySenderSmsId(String senderSmsId, Context context) {
        Cursor cursor = context.getContentResolver().query(CONTENT_URI,
                new String[] { "_id" },
                "sender_sms_id = ?",
                new String[] { senderSmsId },
                null);
        boolean result = false;
        if (cursor != null && cursor.getCount() > 0) {
            result = true;
        }
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    /**
     * Walks all attachment rows of this ext_id and returns the first whose url equals mime,
     * ignoring case. Returns null when none match. The result is not cached.
     */
    public static Attachment getAttachmentByMimeType(long attachmentId, String mime, Context context) {
        Attachment att = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    ATTACHMENT_URI, WifiMessage.AttachmentColumns.projection, "ext_id = ?",
                    new String[] { String.valueOf(attachmentId) }, null);
            if (cursor == null) {
                return null;
            }

            while (cursor.moveToNext()) {
                att = cursorToAttachment(cursor);
                if (att.url.equalsIgnoreCase(mime)) {
                    return att;
                }
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * The returned Attachment is discarded; the call only serves to re-cache the freshly read row.
     */
    public static void refreshAttachment(long id, Context context) {
        getAttachmentById(id, context);
    }

    /**
     * Caches the row through cacheAttachment, unlike getAttachmentByExtId, which caches through
     * cacheAttachmentForResId keyed by the message id.
     */
    public static Attachment getAttachmentById(long id, Context context) {
        Attachment att = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    ATTACHMENT_URI, WifiMessage.AttachmentColumns.projection, "_id = ?",
                    new String[] { String.valueOf(id) },
                    null);
            if (cursor == null) {
                return null;
            }

            if (!cursor.moveToFirst()) {
                return null;
            }
            att = cursorToAttachment(cursor);
            AttachmentUtils.cacheAttachment(att);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return att;
    }

    /**
     * Returns true when a row matches both sender_id and sender_sms_id. A null cursor or no rows
     * gives false.
     */
    public static boolean existsBySenderAndSmsId(long senderId, String smsId, Context context) {
        Cursor cursor = context.getContentResolver().query(CONTENT_URI,
                new String[] { "is_inbound" },
                "sender_id =  ? AND sender_sms_id = ?",
                new String[] { String.valueOf(senderId), smsId },
                null);
        boolean result = false;
        if (cursor != null && cursor.getCount() > 0) {
            result = true;
        }

        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    /**
     * Returns the message's type, or 1 when the cursor is null or the row is missing.
     */
    public static int getType(long smsId, Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    CONTENT_URI, new String[]{"type"}, "_id = ?",
                    new String[]{String.valueOf(smsId)},
                    null);
            if (cursor == null) {
                return 1;
            }

            if (!cursor.moveToFirst()) {
                return 1;
            }
            return cursor.getInt(cursor.getColumnIndex("type"));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Overwrites only the body column. The thread summary and the caches are left as they are.
     */
    public static void updateBody(long id, String body, Context context) {
        ContentValues cv = new ContentValues();
        cv.put("body", body);
        context.getContentResolver().update(
                CONTENT_URI,
                cv, "_id = ?",
                new String[]{String.valueOf(id)});
    }


    /**
     * Same lookup as getSentTime but with a narrow projection, and -1 rather than 0 when the row
     * is missing.
     */
    public static long getSentTimeOrDefault(long msgId, Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(CONTENT_URI,
                    new String[] {"sent_time"},
                    "_id = ?",
                    new String[] {String.valueOf(msgId)},
                    null);
            if (cursor == null) {
                return -1;
            }
            if (!cursor.moveToFirst()) {
                return -1;
            }
            return cursor.getLong(cursor.getColumnIndex("sent_time"));
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
