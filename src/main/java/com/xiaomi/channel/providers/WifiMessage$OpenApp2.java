package com.xiaomi.channel.providers;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.xiaomi.channel.data.OpenApplication2;

/**
 * Rows of the openApplication2 table: the cards of "application2" messages. A message keeps the
 * row id in its application_mes_id.
 */
public final class WifiMessage$OpenApp2 {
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
