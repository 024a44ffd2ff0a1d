package com.xiaomi.channel.providers;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.xiaomi.channel.data.OpenApplication;

/**
 * Rows of the openApplication table: the "application" messages of open applications, with their
 * parameters, display and payload as received.
 */
public final class WifiMessage$OpenApp {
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
