/*
 * Wraps the sms.db buddy table so every write keeps BuddyCache in step. Insert and bulkInsert
 * match rows on ACCOUNT_NAME. Update and delete first collect the affected _ids through the ids
 * helpers. The rows are then re-read with BuddyCache.BUDDY_COLUMNS and handed to the cache, or
 * removed from it after a delete. _id lists travel as comma-joined strings and are spliced into IN
 * clauses.
 */
package com.xiaomi.channel.providers;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.util.MLBuddyEntryHelper;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The buddy table of sms.db. A row written for an ACCOUNT_NAME that is already stored updates
 * that row in place (its _id, which messages refer to, stays): a buddy's entry, its detail and a
 * sync's rows are all saved so; the others are inserted. SYNC_CONTENT_URI is the sync's name for
 * the table. Every row written or deleted is handed on to BuddyCache, which the screens read.
 */
public class BuddyProvider extends SmsTableProvider {
    public static final String AUTHORITY = "com.xiaomi.channel_mface.providers.BuddyProvider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/buddy");
    /**
     * Another name for CONTENT_URI; both refer to the same Uri object.
     */
    public static final Uri BUDDIES_URI = CONTENT_URI;
    public static final Uri SYNC_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/buddy_sync");

    @Override
    protected String getTableName() {
        return SmsDatabaseHelper.BUDDY_TABLE;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String account = values.getAsString("ACCOUNT_NAME");
        // A row without ACCOUNT_NAME skips the lookup and is always inserted as new.
        String ids = account == null ? "" : ids("ACCOUNT_NAME=?", new String[] { account });
        if (TextUtils.isEmpty(ids)) {
            // The caller's uri is replaced by CONTENT_URI, so inserts made through
            // SYNC_CONTENT_URI follow the same path.
            Uri result = super.insert(CONTENT_URI, values);
            if (result != null) {
                // parseId reads the new _id from the last path segment of the result, e.g.
                // .../buddy/42 gives 42, and that one row is cached.
                cacheRows(ContentUris.parseId(result) + "");
            }
            return result;
        }
        // Every row holding that account is overwritten; this class's update also refreshes the
        // cache for them.
        update(CONTENT_URI, values, "_id IN (" + ids + ")", null);
        // Answers with the first matching _id, e.g. ids "7,9" gives .../buddy/7.
        return ContentUris.withAppendedId(CONTENT_URI, Long.parseLong(TextUtils.split(ids, ",")[0]));
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int n;
        // The lock is held across the whole transaction and its notification.
        synchronized (SmsDatabaseHelper.LOCK) {
            // Rows whose ACCOUNT_NAME is already stored are updated rather than inserted; n counts
            // both kinds.
            n = SimpleContentProvider.insertAll(databaseHelper.getWritableDatabase(), getTableName(), values,
                    "ACCOUNT_NAME");
            if (n > 0) {
                getContext().getContentResolver().notifyChange(CONTENT_URI, null);
            }
        }
        // Rows without ACCOUNT_NAME are left out of the cache refresh.
        ArrayList<String> accounts = new ArrayList<String>();
        for (ContentValues v : values) {
            if (v.getAsString("ACCOUNT_NAME") != null) {
                accounts.add(v.getAsString("ACCOUNT_NAME"));
            }
        }
        // One placeholder per account, so three accounts give ACCOUNT_NAME IN (?,?,?); the _ids
        // found are re-read into the cache.
        cacheRows(ids("ACCOUNT_NAME IN (" + TextUtils.join(",", Collections.nCopies(accounts.size(), "?")) + ")",
                accounts.toArray(new String[accounts.size()])));
        return n;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // The _ids are taken before the update, since the update may change the very columns the
        // selection tests.
        String ids = ids(uri, selection, selectionArgs);
        int n = super.update(uri, values, selection, selectionArgs);
        // Re-read after the write, so the cache receives the new values.
        cacheRows(ids);
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Collected before deleting, because the rows can no longer be found afterwards.
        String ids = ids(uri, selection, selectionArgs);
        int n = super.delete(uri, selection, selectionArgs);
        // When nothing was deleted, the cache is left alone.
        if (n > 0) {
            ArrayList<Long> removed = new ArrayList<Long>();
            for (String id : TextUtils.split(ids, ",")) {
                removed.add(Long.valueOf(id));
            }
            BuddyCache.removeByIds(removed);
        }
        return n;
    }

    /** The _ids of the rows that the selection picks, joined by commas. */
    private String ids(Uri uri, String selection, String[] selectionArgs) {
        // Runs the caller's uri and selection through this provider's own query, reading only _id.
        Cursor c = query(uri, new String[] { "_id" }, selection, selectionArgs, null);
        ArrayList<Long> ids = new ArrayList<Long>();
        try {
            while (c.moveToNext()) {
                ids.add(c.getLong(0));
            }
        } finally {
            c.close();
        }
        // Gives an empty string when nothing matches; ids 3 and 5 give "3,5".
        return TextUtils.join(",", ids);
    }

    private String ids(String selection, String[] selectionArgs) {
        return ids(CONTENT_URI, selection, selectionArgs);
    }

    /** Reads the rows of these _ids as the cache reads them and puts them in the cache. */
    private void cacheRows(String ids) {
        // No ids means no rows to refresh, and this also keeps an empty IN clause out of the
        // query.
        if (TextUtils.isEmpty(ids)) {
            return;
        }
        // Reads exactly the columns BuddyCache expects, so MLBuddyEntryHelper.fromCursor can build
        // each entry.
        Cursor c = query(CONTENT_URI, BuddyCache.BUDDY_COLUMNS, "_id IN (" + ids + ")", null, null);
        ArrayList<BuddyEntry> entries = new ArrayList<BuddyEntry>();
        try {
            while (c.moveToNext()) {
                entries.add(MLBuddyEntryHelper.fromCursor(c));
            }
        } finally {
            c.close();
        }
        BuddyCache.updateEntries(entries);
    }
}
