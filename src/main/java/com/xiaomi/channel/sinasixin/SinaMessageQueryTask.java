/*
 * Loads the newest 20 messages from one sender on a background thread, then hands the cursor to
 * the manager's suggestion listener on the UI thread.
 */
package com.xiaomi.channel.sinasixin;

import com.xiaomi.channel.providers.WifiMessage$SinaSms;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;

import com.xiaomi.channel.providers.WifiMessage;

public class SinaMessageQueryTask extends AsyncTask<String, Void, Cursor> {
    final SinaSixinManager manager;

    public SinaMessageQueryTask(SinaSixinManager mgr) {
        this.manager = mgr;
    }

    @Override
    protected Cursor doInBackground(String... params) {
        ContentResolver cr = manager.context.getContentResolver();
        Cursor c = cr.query(WifiMessage$SinaSms.CONTENT_URI, WifiMessage$SinaSms.PROJECTION,
                "sender_id = ?", params, "sent_time DESC LIMIT 20");
        return c;
    }

    @Override
    protected void onPostExecute(Cursor c) {
        if (manager.suggestionListener != null) {
            manager.suggestionListener.onCursorLoaded(c);
        }
    }
}
