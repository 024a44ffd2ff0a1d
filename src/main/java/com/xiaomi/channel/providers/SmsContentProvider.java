package com.xiaomi.channel.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.xiaomi.channel.ChannelApplication;
import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel_mface.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmsContentProvider extends ContentProvider {
    public static final String AUTHORITY = "com.xiaomi.channel_mface.providers.SmsContentProvider";
    public static final String CONTENT_TYPE_MESSAGE = "vnd.android.cursor.dir/xiaomi.wifi-message";

    public static final String CONTENT_TYPE_CONVERSATION = "vnd.android.cursor.dir/xiaomi.wifi-coversion";
    public static final String CONTENT_ITEM_TYPE_CONVERSATION = "vnd.android.cursor.item/xiaomi.wifi-coversion";
    public static final String CONTENT_TYPE_CONVERSATION_BUMP = "vnd.android.cursor.dir/xiaomi.wifi-coversion-bump";
    public static final String CONTENT_ITEM_TYPE_CONVERSATION_BUMP = "vnd.android.cursor.item/xiaomi.wifi-coversion-bump";

    public static final String CONTENT_ITEM_TYPE_ATTACHMENT = "vnd.android.cursor.item/xiaomi.wifi-attachment";

    public static final String CONTENT_ITEM_TYPE_OPEN_APPLICATION = "vnd.android.cursor.item/xiaomi.wifi-openApplication";
    public static final String CONTENT_ITEM_TYPE_OPEN_APPLICATION2 = "vnd.android.cursor.item/xiaomi.wifi-openApplication2";
    public static final String CONTENT_TYPE_OPEN_APP_LIST = "vnd.android.cursor.dir/xiaomi.wifi-open-app-list";

    private static final int MATCH_SMS = 1;
    private static final int MATCH_CONVERSATIONS = 2;
    private static final int MATCH_CONVERSATION_ID = 3;
    private static final int MATCH_ATTACHMENTS = 4;
    private static final int MATCH_OPEN_APPLICATION = 5;
    private static final int MATCH_OPEN_APP_LIST = 6;
    private static final int MATCH_CONVERSATIONS_BUMP= 7;
    private static final int MATCH_CONVERSATIONS_BUMP_ID = 8;
    private static final int MATCH_OPEN_APPLICATION2 = 9;
    private static final int MATCH_OPEN_APPLICATION2_ID = 10;

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        URI_MATCHER.addURI(AUTHORITY, "sms", MATCH_SMS);
        URI_MATCHER.addURI(AUTHORITY, "conversations", MATCH_CONVERSATIONS);
        URI_MATCHER.addURI(AUTHORITY, "conversations/#", MATCH_CONVERSATION_ID);
        URI_MATCHER.addURI(AUTHORITY, "conversationsBump", MATCH_CONVERSATIONS_BUMP);
        URI_MATCHER.addURI(AUTHORITY, "conversationsBump/#", MATCH_CONVERSATIONS_BUMP_ID);
        URI_MATCHER.addURI(AUTHORITY, "attachments", MATCH_ATTACHMENTS);
        URI_MATCHER.addURI(AUTHORITY, "openApplication", MATCH_OPEN_APPLICATION);
        URI_MATCHER.addURI(AUTHORITY, "openApplication2", MATCH_OPEN_APPLICATION2);
        URI_MATCHER.addURI(AUTHORITY, "openApplication2/#", MATCH_OPEN_APPLICATION2_ID);
        URI_MATCHER.addURI(AUTHORITY, "openAppList", MATCH_OPEN_APP_LIST);
    }

    public static final Uri SMS_URI = Uri.parse("content://" + AUTHORITY + "/sms");
    public static final Uri ATTACHMENTS_URI = Uri.parse("content://" + AUTHORITY + "/attachments");
    public static final Uri OPEN_APPLICATION_URI = Uri.parse("content://" + AUTHORITY + "/openApplication");
    public static final Uri OPEN_APPLICATION2_URI = Uri.parse("content://" + AUTHORITY + "/openApplication2");
    public static final Uri OPEN_APP_LIST_URI = Uri.parse("content://" + AUTHORITY + "/openAppList");

    private SQLiteOpenHelper databaseHelper;

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        synchronized (SmsDatabaseHelper.LOCK) {
            final int matchType = URI_MATCHER.match(uri);
            int n = 0;

            switch (matchType) {
            case MATCH_SMS:
                Map<Long, Boolean> idmaps = new HashMap<Long, Boolean>();
                Map<Long, Integer> unreadMessages = new HashMap<Long, Integer>();
                List<Long> smsThreadBumps = new ArrayList<Long>();
                Map<Long, Integer> unreadMsgsFromSystemMsgBox = new HashMap<Long, Integer>();
                SQLiteDatabase db = databaseHelper.getWritableDatabase();
                db.beginTransaction();
                int unreadMsgCountPPL = 0;
                try {
                    for (ContentValues v : values) {
                        long rowId = db.insert("sms", "body", v);
                        if (rowId > 0) {
                            boolean isInbound = v.getAsInteger("is_inbound").intValue() == 1;
                            boolean isMuc = false;
                            if (v.containsKey("multi_sender_id")) {
                                String value = v.getAsString("multi_sender_id");
                                if (!TextUtils.isEmpty(value) && value.endsWith("muc")) {
                                    isMuc = true;
                                }
                            }
                            if (v.containsKey("type") &&
                                    (v.getAsInteger("type").intValue() == 23 ||
                                    v.getAsInteger("type").intValue() == 26 ||
                                    v.getAsInteger("type").intValue() == 25 ||
                                    v.getAsInteger("type").intValue() == 28)) {
                                Long buddyId = v.getAsLong("sender_id");
                                if (buddyId > 0) {
                                    smsThreadBumps.add(buddyId);
                                    if (v.getAsInteger("is_read") == 0 && isInbound) {
                                        if (unreadMsgsFromSystemMsgBox.containsKey(buddyId)) {
                                          Integer oUnreadCount = unreadMsgsFromSystemMsgBox.get(buddyId);
                                          unreadMsgsFromSystemMsgBox.put(buddyId, oUnreadCount+1);
                                        } else {
                                          unreadMsgsFromSystemMsgBox.put(buddyId, 1);
                                        }
                                    }
                                }
                                n++;
                            } else if(!isMuc) {
                                Long buddyId = v.getAsLong("sender_id");
                                Long multiBuddyId = 0L;
                                if (v.containsKey("multi_sender_id")) {
                                    multiBuddyId = v.getAsLong("multi_sender_id");
                                }

                                if(multiBuddyId > 0) {
                                    buddyId = multiBuddyId;
                                }

                                if (buddyId > 0) {
                                    idmaps.put(buddyId, multiBuddyId > 0);
                                    if (v.getAsInteger("is_read") == 0 && isInbound) {
                                        if (unreadMessages.containsKey(buddyId)) {
                                          Integer oUnreadCount = unreadMessages.get(buddyId);
                                          unreadMessages.put(buddyId, oUnreadCount+1);
                                        } else {
                                          unreadMessages.put(buddyId, 1);
                                        }
                                    }
                                }
                                n++;
                                if (v.containsKey("type")
                                        && 14 == v.getAsInteger("type")) {
                                    unreadMsgCountPPL++;
                                }
                            }
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                if (!idmaps.isEmpty()) {
                    updateThreads(getContext(), idmaps);
                }

                if (!smsThreadBumps.isEmpty()) {
                    bumpThreads(getContext(), smsThreadBumps);
                }

                for (long buddyRowId : unreadMessages.keySet()) {
                    Integer unreadCount = unreadMessages.get(buddyRowId);
                    StringBuilder buf = new StringBuilder();
                    buf.append("update ").append("thread");
                    buf.append(" set ").append("unread_count");
                    buf.append(" = ").append("unread_count").append("+ ").append(unreadCount);
                    buf.append(" where ").append("buddy_id").append("=").append(buddyRowId);
                    db.execSQL(buf.toString());
                    ChannelApplication.addUnreadCount(unreadCount);
                }
                //send notification for thread bump.
                int unreadMsgCount = 0;
                for (long buddyId : unreadMsgsFromSystemMsgBox.keySet()) {
                    if (buddyId != BuddyCache
                                    .getIdByAccount("999@xiaomi.com", getContext())) {
                        unreadMsgCount += unreadMsgsFromSystemMsgBox.get(buddyId);
                    }
                }

                Cursor cr = getContext().getContentResolver().query(
                        WifiMessage.ThreadBump.CONTENT_URI,
                        WifiMessage.ThreadBump.COLUMN_NAMES,
                        "unread_count != 0",
                        null, "sms_time DESC ");
                BuddyEntry buddyEntry = BuddyCache.getByAccount(
                        JIDUtils.toXiaomiJid("501"), getContext());
                long rowIdOfBuddy = buddyEntry != null ? buddyEntry.rowId : 0l;

                if(rowIdOfBuddy!=0 && cr != null && cr.moveToFirst()){
                    WifiMessage.ThreadBump.saveThreadBumpIncrement(
                            getContext(),
                            cr.getLong(10),
                            getContext().getString(
                                    R.string.ppl_conversation_subject_1), cr.getLong(5),
                                    unreadMsgCount, rowIdOfBuddy, cr.getInt(1),
                                    cr.getInt(3), cr.getInt(7), cr.getString(8), cr.getLong(9));
                }
                if (cr != null) {
                    cr.close();
                }
                //ppl
                if (unreadMsgCountPPL > 0) {
                    StringBuilder buf = new StringBuilder();
                    buf.append("update ").append("thread");
                    buf.append(" set ").append("unread_count");
                    buf.append(" = ").append("unread_count").append("+").append(unreadMsgCountPPL);
                    buf.append(" where ").append("buddy_id").append("=").append(BuddyCache.getIdByAccount("999@xiaomi.com", getContext()));
                    db.execSQL(buf.toString());
                }
                getContext().getContentResolver().notifyChange(WifiMessage$Sms.CONTENT_URI, null);
                getContext().getContentResolver().notifyChange(WifiMessage.Threads.CONVERSATIONS_URI, null);
                getContext().getContentResolver().notifyChange(WifiMessage.ThreadBump.CONTENT_URI, null);
                break;
            case MATCH_CONVERSATIONS:
                db = databaseHelper.getWritableDatabase();
                db.beginTransaction();
                try {
                    for (ContentValues v : values) {
                        long rowId = db.insert("thread", "sms_body", v);
                        if (rowId > 0) {
                            n++;
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                getContext().getContentResolver().notifyChange(WifiMessage.Threads.CONVERSATIONS_URI, null);
                break;
            case MATCH_CONVERSATIONS_BUMP:
                db = databaseHelper.getWritableDatabase();
                db.beginTransaction();
                try {
                    for (ContentValues v : values) {
                        long rowId = db.insert("thread_bump", "sms_body", v);
                        if (rowId > 0) {
                            n++;
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                getContext().getContentResolver().notifyChange(WifiMessage.ThreadBump.CONTENT_URI, null);
                break;
            case MATCH_OPEN_APP_LIST:
                db = databaseHelper.getWritableDatabase();
                db.beginTransaction();
                try {
                    for (ContentValues v : values) {
                            Uri newuri = insert(uri, v);
                            if (newuri != null) {
                                    n++;
                            }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                break;
            }
            return n;
        }
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        synchronized (SmsDatabaseHelper.LOCK) {
            final SQLiteDatabase db = databaseHelper.getWritableDatabase();
            final int matchType = URI_MATCHER.match(uri);
            int count = 0;
            Cursor c = null;
            switch (matchType) {
            case MATCH_SMS:
                try {
                    ArrayList<String> notFoundRoster = new ArrayList<String>();
                    String selectColumn[] = {
                            "_id",
                    };
                    boolean isMuc = false;
                    if (selection.contains("multi_sender_id")
                            && selectionArgs != null && selectionArgs.length > 0) {
                        String value = selectionArgs[0];
                        if (!TextUtils.isEmpty(value) && value.endsWith("muc")) {
                            isMuc = true;
                        }
                    }
                    if (isMuc) {
                        count = db.delete("sms", selection, selectionArgs);
                        // group chat deletions return without notifying the uri
                        return count;
                    } else {
                        c = query(WifiMessage$Sms.CONTENT_URI, selectColumn, selection, selectionArgs, null);
                        while (c.moveToNext()) {
                            notFoundRoster.add(c.getString(0));
                        }
                        count = db.delete("sms", selection, selectionArgs);
                        if (notFoundRoster.size() > 0 && count > 0 && !isMuc) {
                            getContext().getContentResolver().notifyChange(WifiMessage.Threads.CONVERSATIONS_URI,
                                    null);
                            StringBuilder builder = new StringBuilder();
                            builder.append("(");
                            for (String s : notFoundRoster) {
                                builder.append(s);
                                builder.append(",");
                            }
                            builder.deleteCharAt(builder.length() - 1);
                            builder.append(")");
                            MyLog.c(builder.toString());
                            db.delete("attachment", "ext_id"
                                    + " in " + builder.toString(), null);
                        }
                    }
                } finally {
                    if (c != null && !c.isClosed()) {
                        c.close();
                    }
                }
                break;
            case MATCH_CONVERSATIONS_BUMP_ID:
                count = db.delete("thread_bump",
                        "buddy_id" + "= ?",
                        new String[] {
                                uri.getPathSegments().get(1)
                        });
                break;
            case MATCH_CONVERSATIONS_BUMP:
                count = db.delete("thread_bump", selection, selectionArgs);
                break;
            case MATCH_CONVERSATIONS:
                count = db.delete("thread", selection, selectionArgs);
                break;
            case MATCH_CONVERSATION_ID:
                count = db.delete("thread", "buddy_id" + "= ?",
                        new String[] {
                                uri.getPathSegments().get(1)
                        });
                break;
            case MATCH_ATTACHMENTS:
                count = db.delete("attachment", selection, selectionArgs);
                break;
            case MATCH_OPEN_APPLICATION:
                count = db.delete("openApplication", selection, selectionArgs);
                break;
            case MATCH_OPEN_APPLICATION2:
                count = db.delete("openApplication2", selection, selectionArgs);
                break;
            case MATCH_OPEN_APP_LIST:
                count = db.delete("openAppList", selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
            }

            if (count > 0) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
            return count;
        }
    }

    @Override
    public String getType(final Uri uri) {
        String type = null;
        switch (URI_MATCHER.match(uri)) {
            case MATCH_SMS:
                type = CONTENT_TYPE_MESSAGE;
                break;
            case MATCH_CONVERSATIONS:
                type = CONTENT_TYPE_CONVERSATION;
                break;
            case MATCH_CONVERSATIONS_BUMP:
                type = CONTENT_TYPE_CONVERSATION_BUMP;
                break;
            case MATCH_CONVERSATIONS_BUMP_ID:
                type = CONTENT_ITEM_TYPE_CONVERSATION_BUMP;
                break;
            case MATCH_CONVERSATION_ID:
                type = CONTENT_ITEM_TYPE_CONVERSATION;
                break;
            case MATCH_ATTACHMENTS:
                type = CONTENT_ITEM_TYPE_ATTACHMENT;
                break;
            case MATCH_OPEN_APPLICATION:
                type = CONTENT_ITEM_TYPE_OPEN_APPLICATION;
                break;
            case MATCH_OPEN_APP_LIST:
                type = CONTENT_TYPE_OPEN_APP_LIST;
                break;
            case MATCH_OPEN_APPLICATION2:
                type = CONTENT_ITEM_TYPE_OPEN_APPLICATION2;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return type;
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        synchronized (SmsDatabaseHelper.LOCK) {
            final int matchType = URI_MATCHER.match(uri);

            long rowId;

            if (MATCH_CONVERSATIONS == matchType) {
                final SQLiteDatabase db = databaseHelper.getWritableDatabase();
                rowId = db.insert("thread", "sms_body", values);
                if (rowId > 0) {
                    final Uri insertUri = ContentUris.withAppendedId(uri, rowId);
                    getContext().getContentResolver().notifyChange(insertUri, null);
                    return insertUri;
                }
            } else if (MATCH_CONVERSATIONS_BUMP == matchType) {
                final SQLiteDatabase db = databaseHelper.getWritableDatabase();
                rowId = db.insert("thread_bump",
                        "sms_body", values);
                if (rowId > 0) {
                    final Uri insertUri = ContentUris.withAppendedId(uri, rowId);
                    getContext().getContentResolver().notifyChange(insertUri, null);
                    return insertUri;
                }
            }else if (MATCH_ATTACHMENTS == matchType) {
                final SQLiteDatabase db = databaseHelper.getWritableDatabase();
                rowId = db.insert("attachment", null, values);
                if (rowId > 0) {
                    final Uri insertUri = ContentUris.withAppendedId(uri, rowId);
                    getContext().getContentResolver().notifyChange(insertUri, null);
                    return insertUri;
                }
            } else if (MATCH_OPEN_APPLICATION == matchType) {
                final SQLiteDatabase db = databaseHelper.getWritableDatabase();
                rowId = db.insert("openApplication", null, values);
                if (rowId > 0) {
                    final Uri insertUri = ContentUris.withAppendedId(uri, rowId);
                    getContext().getContentResolver().notifyChange(insertUri, null);
                    return insertUri;
                }
            } else if (MATCH_OPEN_APPLICATION2 == matchType) {
                final SQLiteDatabase db = databaseHelper.getWritableDatabase();
                rowId = db.insert("openApplication2", null, values);
                if (rowId > 0) {
                    final Uri insertUri = ContentUris.withAppendedId(uri, rowId);
                    getContext().getContentResolver().notifyChange(insertUri, null);
                    return insertUri;
                }
            } else if (MATCH_OPEN_APP_LIST == matchType) {
                String appId = (String) values.get("app_id");
                Cursor c = query(uri, WifiMessage.OpenAppList.COLUMNS,
                "app_id" + "=?", new String[] { appId }, null);
                if(c == null || c.getCount() == 0) {
                    final SQLiteDatabase db = databaseHelper.getWritableDatabase();
                    rowId = db.insert("openAppList", null, values);
                    if (rowId > 0) {
                        final Uri insertUri = ContentUris.withAppendedId(uri, rowId);
                        getContext().getContentResolver().notifyChange(insertUri, null);
                        if (c != null) {
                            c.close();
                        }
                        return insertUri;
                    }
                }
                else {
                    int num = update(uri,values,"app_id" + "=?",new String[]{appId});
                    if (num > 0){
                        if (c != null) {
                            c.close();
                        }
                        return uri;
                    }
                }

                if (c != null) {
                    c.close();
                }
                return null;
            } else if (MATCH_SMS != matchType) {
                throw new IllegalArgumentException("Unknown URI " + uri);
            }
            ContentValues newValues;
            if (values != null) {
                newValues = new ContentValues(values);
            } else {
                newValues = new ContentValues();
            }

            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            rowId = db.insert("sms", "body", newValues);

            if (rowId <= 0) {
                MyLog.a("failed to insert msg to the database. rowId = " + rowId + ", "
                        + newValues.toString());
                long smsId = -123;
                if (values.containsKey("_id")) {
                            smsId = values.getAsLong("_id");
                            MyLog.d("Failed to insert row into " + uri+", sms id is "+smsId);
                }
                throw new SQLException("Failed to insert row into " + uri+", sms id is "+smsId);
            }

            final Uri insertUri = ContentUris.withAppendedId(uri, rowId);
            getContext().getContentResolver().notifyChange(insertUri, null);
            if (values.containsKey("sender_id")
                    && values.containsKey("type")
                    && (values.getAsInteger("type") == 23
                            || values.getAsInteger("type") == 26
                            || values.getAsInteger("type") == 25
                            || values.getAsInteger("type") == 28)) {

                String senderId = values.getAsString("sender_id");
                WifiMessage.ThreadBump.syncThreadFromSms(getContext(), senderId);
                if(values.getAsInteger("is_read") == 0){
                    if(values.getAsInteger("type") == 23||values.getAsInteger("type") == 28 || values.getAsInteger("type") == 26){
                        WifiMessage.ThreadBump.refreshUnreadCount(Long.valueOf(senderId),getContext());
                    }
                    Cursor cr = getContext().getContentResolver().query(
                            WifiMessage.ThreadBump.CONTENT_URI,
                            WifiMessage.ThreadBump.COLUMN_NAMES,
                            "unread_count != 0",
                            null, "sms_time DESC ");
                    BuddyEntry buddyEntry = BuddyCache.getByAccount(
                            JIDUtils.toXiaomiJid("501"), getContext());
                    long rowIdOfBuddy = buddyEntry != null ? buddyEntry.rowId : 0l;
                    if(rowIdOfBuddy!=0 && cr != null && cr.moveToFirst()){
                        WifiMessage.ThreadBump.saveThreadBumpIncrement(
                                getContext(),
                                cr.getLong(10),
                                getContext().getString(
                                        R.string.ppl_conversation_subject_1),
                                        cr.getLong(5),
                                        1, rowIdOfBuddy, cr.getInt(1),
                                        cr.getInt(3),
                                        cr.getInt(7),
                                        cr.getString(8),
                                        cr.getLong(9));
                    }
                    if (cr != null) {
                        cr.close();
                    }
                }
                getContext().getContentResolver().notifyChange(WifiMessage.ThreadBump.CONTENT_URI, null);
            } else if (values.containsKey("sender_id")
                    || values.containsKey("multi_sender_id")) {
                String refreshKey = null;
                boolean isMuc = false;
                if (values.containsKey("multi_sender_id")) {
                  int value = values.getAsInteger("multi_sender_id");
                  if (value > 0) {
                    refreshKey = String.valueOf(value);
                    isMuc = true;
                  }
                }

                if(!isMuc){
                  refreshKey = values.getAsString("sender_id");
                }
                WifiMessage.Threads.refreshThread(getContext(), refreshKey, isMuc);
                if (values.getAsInteger("is_read") == 0) {
                  StringBuilder buf = new StringBuilder();
                  buf.append("update ").append("thread");
                  buf.append(" set ").append("unread_count");
                  buf.append(" = ").append("unread_count").append("+ 1");
                  buf.append(" where ").append("buddy_id").append("=?");
                  db.execSQL(buf.toString(), new Object[] { refreshKey });
                }
                getContext().getContentResolver().notifyChange(WifiMessage.Threads.CONVERSATIONS_URI, null);
            }

            return insertUri;
        }
    }

    @Override
    public boolean onCreate() {
        databaseHelper = new SmsDatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        synchronized (SmsDatabaseHelper.LOCK) {
            final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            final int matchType = URI_MATCHER.match(uri);
            switch (matchType) {
            case MATCH_SMS:
                qb.setTables("sms");
                break;
            case MATCH_CONVERSATIONS:
                qb.setTables("thread");
                break;
            case MATCH_CONVERSATION_ID:
                qb.setTables("sms");
                qb.appendWhere("(type != 23 and type != 28 and sender_id = "
                        + uri.getPathSegments().get(1) + " or multi_sender_id="
                        + uri.getPathSegments().get(1) + ")");
                break;
            case MATCH_ATTACHMENTS:
                qb.setTables("attachment");
                break;
            case MATCH_OPEN_APPLICATION:
                qb.setTables("openApplication");
                break;
            case MATCH_OPEN_APPLICATION2:
                qb.setTables("openApplication2");
                break;
            case MATCH_OPEN_APPLICATION2_ID:
                qb.setTables("openApplication2");
                qb.appendWhere("(_id = " + uri.getPathSegments().get(1) + ")");
                break;
            case MATCH_OPEN_APP_LIST:
                qb.setTables("openAppList");
                break;
            case MATCH_CONVERSATIONS_BUMP:
                qb.setTables("thread_bump");
                break;
            case MATCH_CONVERSATIONS_BUMP_ID:
                qb.setTables("sms");
                qb.appendWhere("(type = 23 and sender_id = " + uri.getPathSegments().get(1) + ")");
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
            }
            final SQLiteDatabase db = databaseHelper.getWritableDatabase();
            final Cursor c = qb.query(db, projection, selection, selectionArgs, null, null,
                    sortOrder);
            c.setNotificationUri(getContext().getContentResolver(), uri);
            return c;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        synchronized (SmsDatabaseHelper.LOCK) {
            int count = 0;
            final SQLiteDatabase db = databaseHelper.getWritableDatabase();
            final int matchType = URI_MATCHER.match(uri);
            switch (matchType) {
            case MATCH_SMS:
                count = db.update("sms", values, selection, selectionArgs);
                break;
            case MATCH_CONVERSATIONS:
                count = db.update("thread", values, selection, selectionArgs);
                break;
            case MATCH_CONVERSATION_ID:
                count = db.update("thread", values, "buddy_id"
                        + "=" + uri.getPathSegments().get(1), null);
                break;
            case MATCH_ATTACHMENTS:
                count = db.update("attachment", values, selection, selectionArgs);
                break;
            case MATCH_OPEN_APPLICATION:
                count = db.update("openApplication", values, selection, selectionArgs);
                break;
            case MATCH_OPEN_APPLICATION2:
                count = db.update("openApplication2", values, selection, selectionArgs);
                break;
            case MATCH_OPEN_APP_LIST:
                count = db.update("openAppList", values, selection, selectionArgs);
                break;
            case MATCH_CONVERSATIONS_BUMP:
                count = db.update("thread_bump", values, selection, selectionArgs);
                break;
            case MATCH_CONVERSATIONS_BUMP_ID:
                count = db.update("thread_bump", values, "buddy_id"
                        + "=" + uri.getPathSegments().get(1), null);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
            }
            if (count > 0) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
            return count;
        }
    }

    /**
     * Update thread information.
     */
    public static void updateThreads(Context context, Map<Long, Boolean> ids) {
        for (long id : ids.keySet()) {
            WifiMessage.Threads.refreshThread(context, String.valueOf(id), ids.get(id));
        }
    }

    public static void bumpThreads(Context context, List<Long> ids) {
        for (int i = 0; i < ids.size(); i++) {
            WifiMessage.ThreadBump.syncThreadFromSms(context, String.valueOf(ids.get(i)));
        }
    }
}
