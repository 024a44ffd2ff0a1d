/*
 * Implements the ContentProvider calls over a single table. onCreate builds a SimpleDatabaseHelper
 * from this instance, whose four getters describe the schema. Queries use a readable database and
 * writes use a writable one. Every write that changes rows notifies observers of the caller's uri.
 * The static insertAll and recreate are shared with other providers in the package, which pass
 * their own database or helper.
 */
package com.xiaomi.channel.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * A provider over one table of its own database; the subclass names the database, its version,
 * the table and the columns (name/type pairs, as SimpleDatabaseHelper builds them).
 */
public abstract class SimpleContentProvider extends ContentProvider {

    /**
     * Set in onCreate and used by every query and write.
     */
    protected SimpleDatabaseHelper databaseHelper;

    public abstract String getDatabaseName();

    public abstract int getDatabaseVersion();

    public abstract String getTableName();

    public abstract String[] getColumns();

    @Override
    public boolean onCreate() {
        databaseHelper = new SimpleDatabaseHelper(getContext(), this);
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME types are declared; getType answers null for every uri.
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        // The uri is not parsed; every query reads the one table, with no grouping.
        return db.query(getTableName(), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        long rowId = db.insert(getTableName(), null, values);
        // SQLiteDatabase.insert gives -1 on failure, so a failed insert returns null and notifies
        // nobody; success appends the row id, e.g. .../outbox/12.
        if (rowId > 0) {
            Uri insertUri = ContentUris.withAppendedId(uri, rowId);
            // Observers of the caller's uri are told, not observers of the new row's Uri.
            getContext().getContentResolver().notifyChange(uri, null);
            return insertUri;
        }
        return null;
    }

    /**
     * Inserts the rows into the table in one transaction; returns how many went in.
     */
    static int insertAll(SQLiteDatabase db, String table, ContentValues[] values) {
        return insertAll(db, table, values, null);
    }

    /**
     * The same, but a row whose key column holds a value already stored updates that row in place.
     */
    static int insertAll(SQLiteDatabase db, String table, ContentValues[] values, String key) {
        int n = 0;
        db.beginTransaction();
        try {
            for (ContentValues v : values) {
                // With a key, update is tried first: a row whose key value "a" is already stored
                // is overwritten and counted once. With no key or a null key value, the row is
                // inserted. Inserts that give -1 are not counted.
                if ((key != null && v.getAsString(key) != null
                        && db.update(table, v, key + "=?", new String[] { v.getAsString(key) }) > 0)
                        || db.insert(table, null, v) > 0) {
                    n++;
                }
            }
            // Marked successful even when some rows failed to go in; an exception skips this line,
            // and endTransaction then rolls everything back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return n;
    }

    /**
     * Drops the helper's table and creates it empty.
     */
    static void recreate(SimpleDatabaseHelper helper) {
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            helper.dropTable(db);
            // Rebuilt through the helper's onCreate, so the new table gets the same schema.
            helper.onCreate(db);
        } finally {
            // The helper is closed on every path, including when dropping fails.
            helper.close();
        }
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // Always uses the keyless insertAll, so no row is matched against a stored one.
        int n = insertAll(databaseHelper.getWritableDatabase(), getTableName(), values);
        if (n > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        // A null selection deletes every row; observers are told only when some rows went.
        int count = db.delete(getTableName(), selection, selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        // Observers are told only when at least one row changed.
        int count = db.update(getTableName(), values, selection, selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }
}
