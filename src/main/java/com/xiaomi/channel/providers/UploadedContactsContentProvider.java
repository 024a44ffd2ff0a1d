/*
 * Keeps one TEXT hash per local contact already uploaded for matching, in its own
 * uploaded_contacts.db. The provider part only names the database, version, table and column for
 * SimpleContentProvider. UploadedContacts reads, adds and clears rows through the content resolver
 * at CONTENT_URI, and UploadedContactsDatabaseHelper rebuilds the table empty. A caller compares
 * contacts against the set from getUploaded and then records the newly sent hashes with
 * markUploaded.
 */
package com.xiaomi.channel.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.HashSet;

/**
 * The hashes of the local contacts that were already uploaded for matching, so that only new ones
 * are sent.
 */
public class UploadedContactsContentProvider extends SimpleContentProvider {
    public static final String AUTHORITY = "com.xiaomi.channel_mface.providers.UploadedContactsContentProvider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/uploaded_contacts");

    /**
     * Pairs of column name and SQL type, returned by getColumns.
     */
    private static final String[] COLUMNS = {
        "hash",                                 "TEXT"
    };

    @Override
    public String getDatabaseName() {
        return "uploaded_contacts.db";
    }

    @Override
    public int getDatabaseVersion() {
        return 1;
    }

    @Override
    public String getTableName() {
        return "uploaded_contacts";
    }

    @Override
    public String[] getColumns() {
        return COLUMNS;
    }

    public static class UploadedContacts {

        /**
         * Returns an empty set when the resolver gives no cursor or the table is empty; equal
         * hashes stored twice collapse into one entry.
         */
        public static HashSet<String> getUploaded(Context context) {
            HashSet<String> result = new HashSet<String>();
            Cursor c = context.getContentResolver().query(CONTENT_URI, new String[] { "hash" }, null, null, null);
            if (c != null) {
                try {
                    while (c.moveToNext()) {
                        result.add(c.getString(0));
                    }
                } finally {
                    // Closed in finally, so a read that throws still releases the cursor.
                    c.close();
                }
            }
            return result;
        }

        /**
         * Records hashes[start] up to, not including, hashes[end]; an end past the array stops at
         * its last item.
         */
        public static int markUploaded(String[] hashes, int start, int end, Context context) {
            // Example: with 10 hashes, start 8 and end 20 give last 10 and rows for hashes[8] and
            // hashes[9]; start 5 with end 5 returns 0 without calling the provider.
            int last = Math.min(end, hashes.length);
            if (start >= last) {
                return 0;
            }
            ContentValues[] values = new ContentValues[last - start];
            for (int i = start; i < last; i++) {
                values[i - start] = new ContentValues();
                values[i - start].put("hash", hashes[i]);
            }
            // Returns the count that bulkInsert reports, which the caller can compare with last -
            // start.
            return context.getContentResolver().bulkInsert(CONTENT_URI, values);
        }

        public static int clear(Context context) {
            // A null selection removes every row, and the number removed is returned.
            return context.getContentResolver().delete(CONTENT_URI, null, null);
        }
    }

    public static class UploadedContactsDatabaseHelper extends SimpleDatabaseHelper {

        public UploadedContactsDatabaseHelper(Context context) {
            // The helper is given a new provider instance, whose overrides above describe
            // uploaded_contacts.db.
            super(context, new UploadedContactsContentProvider());
        }

        /**
         * Drops the table and creates it empty.
         */
        public static void recreate(Context context) {
            SimpleContentProvider.recreate(new UploadedContactsDatabaseHelper(context));
        }
    }
}
