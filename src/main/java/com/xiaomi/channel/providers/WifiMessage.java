package com.xiaomi.channel.providers;

import android.provider.BaseColumns;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import com.xiaomi.channel.data.OpenApplication;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.database.Cursor;
import com.xiaomi.channel.data.OpenApplication2;
import java.util.Collection;
import android.content.ContentResolver;
import com.xiaomi.channel.data.Attachment;
import com.xiaomi.channel.sync.AttachmentUtils;
import android.text.TextUtils;
import com.xiaomi.channel.openApp.OpenAppInfo;
import java.util.ArrayList;
import java.util.List;
import com.xiaomi.channel.sinasixin.Conversation;
import java.util.HashMap;

/**
 * The message provider's tables and their columns. Sms, Buddy, Wall, SinaSms and Remind are
 * declared in files of their own (WifiMessage$Sms ...), which keeps this class under 1,000 lines.
 */
public final class WifiMessage {
    /**
     * Column names of the sms table.
     */
    public interface SmsColumns extends BaseColumns {
    }

    /**
     * Column names of the buddy table.
     */
    public interface BuddyColumns extends BaseColumns {
    }

    /**
     * Column names of the Sina message table; WifiMessage$SinaSms.PROJECTION lists them with _id, and
     * its INDEX_ constants follow that order.
     */
    public interface SinaSmsColumns extends BaseColumns {

        public static final String BODY = "body";
        public static final String IS_INBOUND = "is_inbound";
        public static final String SENDER_ID = "sender_id";
        public static final String SENT_TIME = "sent_time";
        public static final String SINA_SID = "sina_sid";
        public static final String SEND_FAILED = "send_failed";
        public static final String UNREAD = "unread";
        public static final String SMS_TYPE = "sms_type";
        public static final String ATT_ID = "att_id";
    }

    /**
     * Rows of the openApplication table: the "application" messages of open applications, with their
     * parameters, display and payload as received.
     */
    public final static class OpenApp {
        public static final Uri CONTENT_URI = SmsContentProvider.OPEN_APPLICATION_URI;

        /**
         * Returns the new row id, or -1 when nothing was inserted. The fields are those the message
         * parser fills: parameters, display, payload and transfer (see XmppMessageProcessor).
         */
        public static long insert(OpenApplication app, Context context) {
            ContentValues values = new ContentValues();
            values.put("app_id", app.appId);
            values.put("app_name", app.appName);
            values.put("data", app.iconUrl);
            values.put("display", app.appType);
            values.put("payload", app.appUrl);
            values.put("transfer", app.packageName);
            Uri uri = context.getContentResolver().insert(CONTENT_URI, values);
            return uri == null ? -1 : ContentUris.parseId(uri);
        }
    }

    /**
     * Column names of the attachments table. The _id column comes from BaseColumns.
     */
    public interface AttachmentColumns extends BaseColumns {
    /**
     * Columns of the attachments table.
     */

    @Deprecated
    public static final String idColumn = BaseColumns._ID;

    public static final String attachmentId = "attachment_id";
    public static final String mimeType = "mime_type";
    public static final String filename = "filename";
    public static final String resourceId = "resource_id";
    public static final String localPath = "local_path";
    public static final String fileSize = "file_size";
    public static final String status = "status";

    public static final String audioLen = "audio_len";

    public static final String extId = "ext_id";
    /** attachment file extension */
    public static final String extension = "extension";
    /**
     * Cursor indexes follow this order: _id is at 0, ext_id at 9 and extension at 10. Reordering this
     * array shifts every index.
     */
    public static final String[] projection = new String[] { idColumn, attachmentId, mimeType, filename, resourceId, localPath,
            fileSize, status, audioLen, extId, extension };

    }

    /**
     * Messages of the notification center, as the server lists them (id, msg_type, status,
     * create_time, resource, msg_data); a message is addressed by the server's id.
     */
    public final static class NotificationMessage {

        private static final String SELECTION_ID = "id = ?";

        public static int insertMessages(JSONArray list, Context context) throws JSONException {
            ContentValues[] values = new ContentValues[list.length()];
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                values[i] = new ContentValues();
                values[i].put("id", item.getLong("id"));
                values[i].put("msg_type", item.getInt("msg_type"));
                values[i].put("status", item.getInt("status"));
                values[i].put("create_time", item.getLong("create_time"));
                values[i].put("resource", item.getString("resource"));
                values[i].put("msg_data", item.getJSONObject("msg_data").toString());
            }
            return context.getContentResolver().bulkInsert(NotificationMessageProvider.CONTENT_URI, values);
        }

        public static int updateStatus(String id, int status, Context context) {
            ContentValues values = new ContentValues();
            values.put("status", status);
            return context.getContentResolver().update(NotificationMessageProvider.CONTENT_URI, values, SELECTION_ID, new String[] { id });
        }

        public static int delete(String id, Context context) {
            return context.getContentResolver().delete(NotificationMessageProvider.CONTENT_URI, SELECTION_ID, new String[] { id });
        }

        public static int deleteNotification(String id, Context context) {
            return delete(id, context);
        }
    }

    /**
     * Rows of the openApplication2 table: the cards of "application2" messages. A message keeps the
     * row id in its application_mes_id.
     */
    public final static class OpenApp2 {
        public static final Uri CONTENT_URI = SmsContentProvider.OPEN_APPLICATION2_URI;

        /** Cursor positions follow this order. */
        public static final String[] PROJECTION = new String[] { "_id", "app_id", "app_name", "text", "title", "action_link",
                "action_data", "action_title", "transfer" };

        /** Returns the new row id, or -1 when nothing was inserted. */
        public static long insert(OpenApplication2 app, Context context) {
            ContentValues values = new ContentValues();
            values.put("app_id", app.id);
            values.put("app_name", app.name);
            values.put("text", app.text);
            values.put("title", app.title);
            values.put("action_link", app.link);
            values.put("action_data", app.data);
            values.put("action_title", app.actionTitle);
            values.put("transfer", app.transfer);
            Uri uri = context.getContentResolver().insert(CONTENT_URI, values);
            return uri == null ? -1 : ContentUris.parseId(uri);
        }

        /** The first row of the cursor as values keyed by column name; null when there is none. */
        public static ContentValues toContentValues(Cursor cursor) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            ContentValues values = new ContentValues();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                values.put(cursor.getColumnName(i), cursor.getString(i));
            }
            return values;
        }

        /** The card's type is its action's link (open_app, open_url or none), as the message list reads it. */
        public static OpenApplication2 getOpenApp(long id, Context context) {
            Cursor c = context.getContentResolver().query(ContentUris.withAppendedId(CONTENT_URI, id), PROJECTION, null, null, null);
            try {
                if (c == null || !c.moveToFirst()) {
                    return null;
                }
                return new OpenApplication2(c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5),
                        c.getString(6), c.getString(7), c.getString(8), c.getString(5), null, null);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
    }

    /**
     * Bump threads (thread_bump): one row a buddy for the bump-type messages (types 23, 25, 26 and
     * 28), which are shown together under one conversation.
     */
    public final static class ThreadBump {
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
            Threads.refreshThread(context, CONTENT_URI, SELECTION_BUMP, senderId);
        }

        public static void refreshUnreadCount(long buddyId, Context context) {
            // counted and written in one step, as Threads.refreshUnreadCount
            synchronized (SmsDatabaseHelper.LOCK) {
                int count = Threads.count(context, WifiMessage$Sms.CONTENT_URI,
                        SELECTION_BUMP + " AND is_inbound=1 AND " + WifiMessage$Sms.SELECTION_UNREAD, String.valueOf(buddyId));
                ContentValues values = new ContentValues();
                values.put("unread_count", count);
                context.getContentResolver().update(CONTENT_URI, values, "buddy_id=?", new String[] { String.valueOf(buddyId) });
            }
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
            int unread = Threads.getUnreadCount(context, buddyId);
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
            Threads.upsert(context, Threads.CONVERSATIONS_URI, values, String.valueOf(buddyId));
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

    public final static class Att implements AttachmentColumns {
        /**
         * Returns the new row id, or -1 when attachment is null or the insert yields no URI. On
         * success the id is also written back to attachment.attachmentId.
         */
        public static long insertForExtId(long extId, Attachment attachment, Context context) {
            long id = -1;
            if (attachment != null) {
                ContentValues cv = new ContentValues();
                cv.put(AttachmentColumns.extId, extId);
                cv.put(AttachmentColumns.attachmentId, 1);
                cv.put(AttachmentColumns.mimeType, attachment.url);
                cv.put(AttachmentColumns.filename, attachment.location);
                cv.put(AttachmentColumns.resourceId, attachment.thumbnail);
                cv.put(AttachmentColumns.localPath, attachment.title);
                // The cast makes put store the size as a long value.
                cv.put(AttachmentColumns.fileSize, (long) attachment.size);
                cv.put(AttachmentColumns.status, attachment.width);
                cv.put(AttachmentColumns.audioLen, attachment.height);
                cv.put(AttachmentColumns.extension, attachment.extension);
                ContentResolver cr = context.getContentResolver();
                Uri uri = cr.insert(WifiMessage$Sms.ATTACHMENT_URI, cv);
                if (uri != null) {
                    // Takes the id from the last path segment of the returned URI.
                    id = ContentUris.parseId(uri);
                    attachment.attachmentId = id;
                } else {
                    // A null URI means no row was created. The attachment is handed to the cache
                    // instead, and -1 is returned.
                    AttachmentUtils.cacheAttachment(attachment);
                }
            }
            return id;
        }

        public static long insertAttachment(Attachment attachment, Context context) {
            // Same as insertForExtId with ext_id 0, including the -1 result rules.
            return insertForExtId(0, attachment, context);
        }

        /**
         * Returns the _id of the first row whose resource_id matches, or 0 when there is no match or
         * no cursor.
         */
        public static long queryIdByResourceId(String resourceId, Context context) {
            Cursor cursor = null;
            try {
                ContentResolver cr = context.getContentResolver();
                cursor = cr.query(WifiMessage$Sms.ATTACHMENT_URI,
                        new String[] {
                            AttachmentColumns.idColumn
                        }, AttachmentColumns.resourceId + "=?",
                        new String[] {
                            resourceId
                        }, null);
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getLong(0);
                }
            } finally {
                // Runs even after the early return inside try, so the cursor is always closed.
                if (cursor != null) {
                    cursor.close();
                }
            }
            return 0;
        }

        public static boolean deleteAttachments(Context context, String where, String[] selectionArgs) {
                ContentResolver cr = context.getContentResolver();
                // True only when at least one row was removed.
                return cr.delete(WifiMessage$Sms.ATTACHMENT_URI, where, selectionArgs) > 0;
        }



        /**
         * Finds the row by att.attachmentId, not by extId. The updated row count is ignored, so a
         * missing row goes unnoticed.
         */
        public static void updateAttachment(long extId, Attachment att, Context context) {
            ContentValues cv = new ContentValues();
            cv.put(AttachmentColumns.extId, extId);
            cv.put(AttachmentColumns.attachmentId, 1);
            cv.put(AttachmentColumns.mimeType, att.url);
            cv.put(AttachmentColumns.filename, att.location);
            cv.put(AttachmentColumns.resourceId, att.thumbnail);
            cv.put(AttachmentColumns.localPath, att.title);
            cv.put(AttachmentColumns.fileSize, (long) att.size);
            cv.put(AttachmentColumns.status, att.width);
            cv.put(AttachmentColumns.audioLen, att.height);
            cv.put(AttachmentColumns.extension, att.extension);
            ContentResolver cr = context.getContentResolver();
            cr.update(WifiMessage$Sms.ATTACHMENT_URI, cv, AttachmentColumns.idColumn + " = ?",
                    new String[] {
                        String.valueOf(att.attachmentId)
                    });
        }


    }

    /**
     * The list of open applications (openAppList), one row an app_id. app_version holds
     * "new_old" while an upgrade is pending (see OpenAppInfo.isUpgraded).
     */
    public final static class OpenAppList {
        public static final Uri CONTENT_URI = SmsContentProvider.OPEN_APP_LIST_URI;

        public static final String[] COLUMNS = new String[] { "_id", "app_id", "appName", "appDesc", "webAppUrl", "icon",
                "requireInput", "platform", "status", "version", "creatorID", "size", "developerUrl", "catID", "price",
                "developer", "company", "createTime", "context", "locale", "sort_order", "app_version", "download_url",
                "package_type" };

        private static final String SELECTION_APP_ID = "app_id=?";

        private static ContentValues toValues(OpenAppInfo info) {
            ContentValues values = new ContentValues();
            values.put("app_id", info.appId);
            values.put("appName", info.appName);
            values.put("appDesc", info.appDesc);
            values.put("webAppUrl", info.webAppUrl);
            values.put("icon", info.icon);
            values.put("requireInput", info.requireInput);
            values.put("platform", info.platform);
            values.put("status", info.status);
            values.put("version", info.version);
            values.put("creatorID", info.creatorId);
            values.put("size", info.size);
            values.put("developerUrl", info.developerUrl);
            values.put("catID", info.catId);
            values.put("price", info.price);
            values.put("developer", info.developer);
            values.put("company", info.company);
            values.put("createTime", info.createTime);
            values.put("context", info.context);
            values.put("locale", info.locale);
            values.put("sort_order", info.sortOrder);
            values.put("app_version", info.appVersion);
            values.put("download_url", info.downloadUrl);
            values.put("package_type", info.packageType);
            return values;
        }

        public static OpenAppInfo getOpenAppInfo(Context context, String appId) {
            Cursor c = context.getContentResolver().query(CONTENT_URI, COLUMNS, SELECTION_APP_ID, new String[] { appId }, null);
            try {
                if (c == null || !c.moveToFirst()) {
                    return null;
                }
                return OpenAppInfo.fromCursor(c);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }

        public static List<OpenAppInfo> queryAll(Context context) {
            List<OpenAppInfo> result = new ArrayList<OpenAppInfo>();
            Cursor c = context.getContentResolver().query(CONTENT_URI, COLUMNS, null, null, null);
            if (c != null) {
                try {
                    while (c.moveToNext()) {
                        result.add(OpenAppInfo.fromCursor(c));
                    }
                } finally {
                    c.close();
                }
            }
            return result;
        }

        /**
         * Inserts each app, or overwrites the row of an app_id that is already listed (the provider
         * does the upsert).
         */
        public static void updateApps(List<OpenAppInfo> infos, Context context) {
            ContentValues[] values = new ContentValues[infos.size()];
            for (int i = 0; i < infos.size(); i++) {
                values[i] = toValues(infos.get(i));
            }
            context.getContentResolver().bulkInsert(CONTENT_URI, values);
        }

        public static int delete(Context context, String appId) {
            return context.getContentResolver().delete(CONTENT_URI, SELECTION_APP_ID, new String[] { appId });
        }

        public static void deleteApps(String[] appIds, Context context) {
            for (String appId : appIds) {
                delete(context, appId);
            }
        }

        /**
         * The new package of the app is in place: a pending "new_old" version becomes "new".
         */
        public static void updateApp(Context context, String appId) {
            OpenAppInfo info = getOpenAppInfo(context, appId);
            if (info == null || TextUtils.isEmpty(info.appVersion)) {
                return;
            }
            ContentValues values = new ContentValues();
            values.put("app_version", info.appVersion.split("_")[0]);
            context.getContentResolver().update(CONTENT_URI, values, SELECTION_APP_ID, new String[] { appId });
        }

        /** An app was installed: its row takes the version that was installed, as after an upgrade. */
        public static void addInstalledApp(Context context, String appId) {
            updateApp(context, appId);
        }
    }

    /**
     * The Sina conversations (sina_thread): one row a Sina user, holding the latest message with
     * that user and the count of unread inbound messages.
     */
    public final static class SinaThread {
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
            // counted and written in one step, as Threads.refreshUnreadCount
            synchronized (SmsDatabaseHelper.LOCK) {
                int count = Threads.count(context, WifiMessage$SinaSms.CONTENT_URI,
                        "sender_id = ? AND is_inbound = 1 AND unread = 1", uid);
                ContentValues values = new ContentValues();
                values.put("unread_count", count);
                context.getContentResolver().update(CONTENT_URI, values, SELECTION_UID, new String[] { uid });
            }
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

    /**
     * The conversation list: one row of the thread table a buddy (or group), holding its latest
     * message and the count of its unread inbound messages.
     */
    public final static class Threads {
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
            // One step to the provider: a count taken before another task marks the messages read
            // would otherwise be written after that task's own count.
            synchronized (SmsDatabaseHelper.LOCK) {
                setUnreadCount(buddyId, count(context, WifiMessage$Sms.CONTENT_URI,
                        senderSelection(isMulti) + " AND " + SELECTION_NOT_BUMP + " AND is_inbound=1 AND " + WifiMessage$Sms.SELECTION_UNREAD,
                        String.valueOf(buddyId)), context);
            }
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
}
