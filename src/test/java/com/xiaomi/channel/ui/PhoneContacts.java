/*
 * A ContentProvider registered for both the contacts and the call log authorities, serving rows
 * from a static list that install fills. Call log queries get an empty cursor with the requested
 * columns. Contact queries get one row per stored pair; when the path holds /filter/, rows are
 * kept only if the name contains the filter, ignoring case. Each requested column is filled by its
 * name. Insert, update, delete and getType do nothing.
 */
package com.xiaomi.channel.ui;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's address book, which a test process lacks: phone rows of a name and a number, answered
 * in the columns each query names (the contacts' and the call log's). A filter query keeps the rows
 * whose name holds the filter.
 */
public class PhoneContacts extends ContentProvider {
    /**
     * Static so that install and the provider instances Robolectric creates share the same rows;
     * the list lasts until the next install clears it.
     */
    private static final List<String[]> rows = new ArrayList<String[]>();

    /** Installs the address book with these name, number pairs. */
    public static void install(String... nameNumberPairs) {
        rows.clear();
        // Pairs are read two at a time and an odd trailing name is dropped, so ("A", "1", "B")
        // gives one row.
        for (int i = 0; i + 1 < nameNumberPairs.length; i += 2) {
            rows.add(new String[] {nameNumberPairs[i], nameNumberPairs[i + 1]});
        }
        // Each call registers a fresh provider instance for each authority.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(PhoneContacts.class, CallLog.AUTHORITY);
        // as the address book tells its observers of a change
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(ContactsContract.Data.CONTENT_URI, null);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // A null projection is answered as if only _id were asked for.
        projection = projection != null ? projection : new String[] {"_id"};
        MatrixCursor cursor = new MatrixCursor(projection);
        if (CallLog.AUTHORITY.equals(uri.getAuthority())) {
            return cursor;
        }
        // For a path ending /filter/li, the last segment "li" keeps "Alice" but not "Bob".
        String filter = uri.getPath().contains("/filter/") ? uri.getLastPathSegment() : null;
        for (int i = 0; i < rows.size(); i++) {
            String[] row = rows.get(i);
            if (filter != null && !row[0].toLowerCase().contains(filter.toLowerCase())) {
                continue;
            }
            Object[] values = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) {
                String column = projection[c];
                // _id and photo_id take the 1-based row position, and any column not named here
                // gets the number. For rows [("Ann", "123")] and projection {_id, display_name,
                // data1}, the row is {1, "Ann", "123"}.
                values[c] = column.equals("_id") || column.equals("photo_id") ? (Object) (i + 1)
                        : column.equals("display_name") ? row[0]
                        : column.equals("mimetype") ? ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
                        : column.equals("lookup") ? "lookup" + i
                        : row[1];
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
