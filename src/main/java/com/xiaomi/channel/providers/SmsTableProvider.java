/*
 * Serves one sms.db table, named by the subclass through getTableName, as a content provider.
 * onCreate must run first to build databaseHelper. Every query and write then runs under
 * SmsDatabaseHelper.LOCK, so all providers holding that lock run their SQL one at a time. withId
 * turns a trailing numeric path segment into an _id condition joined to the caller's selection.
 * Writes that change rows notify observers of the given URI when notifies allows it, and query
 * cursors watch that same URI.
 */
package com.xiaomi.channel.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * A provider over one table of sms.db (SmsDatabaseHelper). A URI ending in a number addresses the
 * row with that _id.
 */
abstract class SmsTableProvider extends ContentProvider {

    /**
     * Built in onCreate and null until then; every operation below reaches the database through
     * it.
     */
    protected SmsDatabaseHelper databaseHelper;

    /**
     * Subclasses return the name of their sms.db table, which goes into every statement below.
     */
    protected abstract String getTableName();

    /** Whether a change through this URI is announced to observers. */
    protected boolean notifies(Uri uri) {
        return true;
    }

    @Override
    public boolean onCreate() {
        databaseHelper = new SmsDatabaseHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private static String withId(Uri uri, String selection) {
        String last = uri.getLastPathSegment();
        // Only an all-digit segment counts as an id, so a URI such as .../wall keeps the selection
        // as is, and nothing but digits is pasted into the SQL.
        if (last == null || !last.matches("\\d+")) {
            return selection;
        }
        String byId = "_id=" + last;
        // Example: selection "read=0" with URI .../wall/12 gives "(read=0) AND _id=12"; the
        // parentheses stop an OR in the caller's selection from escaping the id test.
        return selection == null ? byId : "(" + selection + ") AND " + byId;
    }

    private void notifyChange(Uri uri) {
        if (notifies(uri)) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        synchronized (SmsDatabaseHelper.LOCK) {
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            Cursor c = db.query(getTableName(), projection, withId(uri, selection), selectionArgs, null, null, sortOrder);
            // Lets the cursor requery when notifyChange later fires on this same URI.
            c.setNotificationUri(getContext().getContentResolver(), uri);
            return c;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        synchronized (SmsDatabaseHelper.LOCK) {
            long rowId = databaseHelper.getWritableDatabase().insert(getTableName(), null, values);
            // SQLiteDatabase.insert returns -1 on failure; the null return tells the caller
            // nothing was added, and no observer is notified.
            if (rowId <= 0) {
                return null;
            }
            Uri insertUri = ContentUris.withAppendedId(uri, rowId);
            // Observers of the URI the caller passed are notified, not the URI of the new row.
            notifyChange(uri);
            return insertUri;
        }
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        synchronized (SmsDatabaseHelper.LOCK) {
            // The count comes from SimpleContentProvider.insertAll; observers hear one change for
            // the whole batch, and none when nothing was written.
            int n = SimpleContentProvider.insertAll(databaseHelper.getWritableDatabase(), getTableName(), values);
            if (n > 0) {
                notifyChange(uri);
            }
            return n;
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        synchronized (SmsDatabaseHelper.LOCK) {
            int count = databaseHelper.getWritableDatabase().delete(getTableName(), withId(uri, selection), selectionArgs);
            if (count > 0) {
                notifyChange(uri);
            }
            return count;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        synchronized (SmsDatabaseHelper.LOCK) {
            int count = databaseHelper.getWritableDatabase().update(getTableName(), values, withId(uri, selection), selectionArgs);
            if (count > 0) {
                notifyChange(uri);
            }
            return count;
        }
    }
}
