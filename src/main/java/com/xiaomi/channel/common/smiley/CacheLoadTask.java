/*
 * Decodes one resource bitmap off the UI thread through SmileyParser.decodeResourceBitmap. Then,
 * in onPostExecute on the UI thread, it removes that id from SmileyParser.pendingResIds. The raw
 * AsyncTask overrides only forward to the typed helpers.
 */
package com.xiaomi.channel.common.smiley;

import android.content.Context;
import android.os.AsyncTask;

final class CacheLoadTask extends AsyncTask {

    final int key;
    final Context context;

    CacheLoadTask(int resId, Context ctx) {
        key = resId;
        context = ctx;
    }

    protected Void runInBackground(Void... params) {
        SmileyParser.decodeResourceBitmap(key, context);
        return null;
    }

    protected void onFinished(Void v) {
        SmileyParser.pendingResIds.remove(key);
    }

    @Override
    protected Object doInBackground(Object params[]) {
        return runInBackground((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onFinished((Void) result);
    }
}
