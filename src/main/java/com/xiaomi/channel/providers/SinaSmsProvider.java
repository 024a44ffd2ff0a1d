/*
 * Exposes two SQLite tables, sina_sms messages and sina_thread conversations, through a content
 * provider keyed by three URI patterns. Every read and write takes SmsDatabaseHelper.LOCK, and
 * Java monitors are reentrant, so bulkInsert can call insert and delete and insert can call query
 * while already holding it. Inserting a message also refreshes its thread through
 * WifiMessage.SinaThread, raises the thread's unread count for inbound messages, and may call
 * SinaSixinManager for the sender. Deleting messages resyncs the sender's thread. Successful
 * changes notify observers of the affected URIs, and query registers each cursor for those
 * notifications.
 */
package com.xiaomi.channel.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.xiaomi.channel.sinasixin.SinaSixinManager;

public class SinaSmsProvider extends ContentProvider{
    public final static String authority = "com.xiaomi.channel_mface.providers.SinaSmsContentProvider";
    public final static Uri smsUri = Uri.parse("content://" + authority + "/sina_sms");
    public final static Uri threadUri = Uri.parse("content://" + authority + "/sina_thread");

    public final static String smsMimeType = "vnd.android.curson.dir/xiaomi.sina-sms";
    public final static String threadDirMimeType = "vnd.android.curson.dir/xiaomi.sina-conversation";
    public final static String threadItemMimeType = "vnd.android.curson.item/xiaomi.sina-conversation";

    /**
     * Codes returned by uriMatcher; they must stay distinct because every switch below dispatches
     * on them.
     */
    public final static int matchSms = 0;
    public final static int matchThread = 1;
    public final static int matchThreadId = 2;
    /**
     * Created in onCreate, so no other method may run before the platform has called it.
     */
    private SQLiteOpenHelper dbHelper;

    /**
     * The pattern "sina_thread/#" matches only a numeric last segment, so "sina_thread/42" gives
     * matchThreadId while "sina_thread/abc" gives NO_MATCH.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI(authority, "sina_sms", matchSms);
        uriMatcher.addURI(authority, "sina_thread", matchThread);
        uriMatcher.addURI(authority, "sina_thread/#", matchThreadId);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] allValues) {
        int i = 0;
        synchronized (SmsDatabaseHelper.LOCK) {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                for (ContentValues values: allValues) {
                    if (insert(uri, values) != null) {
                        i += 1;
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        return i;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selecitonArgs) {
        synchronized (SmsDatabaseHelper.LOCK) {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            int deleteAttempt = 0;
            switch (uriMatcher.match(uri)) {
                case matchSms:

                    String[] projection = new String[]{"sender_id"};
                    Cursor cursor = null;
                    String senderId;
                    try {
                        // Looks the rows up first because the sender id is needed to resync the
                        // thread afterwards. Only the first matching row supplies that id, and
                        // nothing is deleted when no row matches.
                        cursor = query(uri, projection, selection, selecitonArgs, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            senderId = cursor.getString(0);
                            deleteAttempt = db.delete("sina_sms", selection, selecitonArgs);
                            WifiMessage.SinaThread.syncThreadWithSms(this.getContext(), senderId);
                        }
                    } finally {
                        if(cursor != null && !cursor.isClosed()){
                            cursor.close();
                        }
                    }
                    break;
                case matchThread:
                    deleteAttempt = db.delete("sina_thread", selection, selecitonArgs);
                    break;
                case matchThreadId:
                    // For "sina_thread/42" the path segments are ["sina_thread", "42"], so get(1)
                    // is "42". It is matched against sina_uid, not the row id.
                    deleteAttempt = db.delete("sina_thread", "sina_uid = ?", new String[]{uri.getPathSegments().get(1)});
                    break;
                default:
                    break;
            }

            if (deleteAttempt > 0) {
                this.getContext().getContentResolver().notifyChange(uri, null);
            }
            return deleteAttempt;
        }
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case matchSms:
                return smsMimeType;
            case matchThread:
                return threadDirMimeType;
            case matchThreadId:
                return threadItemMimeType;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        synchronized (SmsDatabaseHelper.LOCK) {
            long rowId;
            Uri returnUri = null;

            switch (uriMatcher.match(uri)) {
                case matchSms:
                    String senderId = values.getAsString("sender_id");
                    // SQLiteDatabase.insert returns -1 on failure, so every follow-up step runs
                    // only for a real row id.
                    rowId = db.insert("sina_sms", "body", values);
                    if (rowId > 0) {
                        // Groups the thread update, the unread bump and the profile check so they
                        // commit together, after the message row is already written.
                        db.beginTransaction();
                        try {
                            returnUri = ContentUris.withAppendedId(uri, rowId);
                            WifiMessage.SinaThread.saveThreadFromSms(this.getContext(), values.getAsString("sender_id"));
                            // Only inbound messages count as unread. A thread at unread_count 3
                            // becomes 4 after one inbound insert.
                            if (values.getAsInteger("is_inbound") == 1) {
                                StringBuilder updateUnreadCount = new StringBuilder();
                                updateUnreadCount.append("update ").append("sina_thread").append(" set ");
                                updateUnreadCount.append("unread_count").append("=").append("unread_count");
                                updateUnreadCount.append("+1 where ").append("sina_uid").append("=?");
                                db.execSQL(updateUnreadCount.toString(), new Object[]{senderId});
                            }

                            // Fetch the sender's profile when the icon or nick is still missing
                            StringBuilder userInfoSelection = new StringBuilder();
                            // For row id 17 this builds "sms_id = 17 AND (sender_icon is null OR
                            // sender_nick is null )", and any matching row triggers the manager
                            // call.
                            userInfoSelection.append("sms_id").append(" = ").append(String.valueOf(rowId)).append(" AND (");
                            userInfoSelection.append("sender_icon").append(" is null OR ");
                            userInfoSelection.append("sender_nick").append(" is null )");
                            Cursor cursor = null;
                            try{
                                cursor = query(WifiMessage.SinaThread.CONTENT_URI,WifiMessage.SinaThread.PROJECTION, userInfoSelection.toString(),null,null);
                                if(cursor.moveToFirst()){
                                    SinaSixinManager.getInstance(this.getContext()).sendSinaMessage(senderId, this.getContext());
                                }
                            }finally {
                                if(cursor != null){
                                    cursor.close();
                                }
                            }

                            db.setTransactionSuccessful();
                        } finally {
                            db.endTransaction();
                        }
                        // Notifies both the new message and the thread list, because the insert
                        // changed both tables.
                        getContext().getContentResolver().notifyChange(returnUri, null);
                        getContext().getContentResolver().notifyChange(threadUri, null);
                    }
                    break;
                case matchThread:
                    // Inserts the thread row directly, with none of the side effects of the
                    // message path.
                    rowId = db.insert("sina_thread", "sms_body", values);
                    if (rowId > 0) {
                        returnUri = ContentUris.withAppendedId(uri, rowId);
                        getContext().getContentResolver().notifyChange(returnUri, null);
                    }
                    break;
            }

            if(returnUri == null)
                throw new SQLException("Failed to insert row into " + uri);
            return returnUri;
        }
    }

    @Override
    public boolean onCreate() {
        dbHelper = new SmsDatabaseHelper(this.getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        synchronized (SmsDatabaseHelper.LOCK) {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            switch (uriMatcher.match(uri)) {
                case matchSms:
                    qb.setTables("sina_sms");
                    break;
                case matchThread:
                    qb.setTables("sina_thread");
                    break;
                case matchThreadId:
                    qb.setTables("sina_thread");
                    // For the item URI the uid from the path is ANDed with any caller selection.
                    qb.appendWhere("(sina_uid = " + uri.getPathSegments().get(1) + ")");
                    break;
            }
            Cursor cursor = qb.query(dbHelper.getWritableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
            // Lets observers of this URI, and of URIs notified by the write methods, see changes
            // through the returned cursor.
            cursor.setNotificationUri(this.getContext().getContentResolver(), uri);
            return cursor;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        synchronized (SmsDatabaseHelper.LOCK) {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            int updateAttempts = 0;
            switch (uriMatcher.match(uri)) {
                case matchSms:
                    updateAttempts = db.update("sina_sms", values, selection, selectionArgs);
                    break;
                case matchThread:
                    updateAttempts = db.update("sina_thread", values, selection, selectionArgs);
                    break;
                case matchThreadId:
                    // This filters by sina_uid, as the delete path for the same URI does.
                    updateAttempts = db.update("sina_thread", values, "sina_uid = ?", new String[]{uri.getPathSegments().get(1)});
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI " + uri);
            }

            // Notifies only when at least one row changed, so empty updates wake no observers.
            if (updateAttempts > 0) {
                this.getContext().getContentResolver().notifyChange(uri, null);
            }

            return updateAttempts;
        }
    }
}
