/*
 * Background task that runs SyncManager.syncWithServer off the main thread for startSync. It
 * returns null.
 */
package com.xiaomi.channel.sync;

import android.content.Context;
import android.os.AsyncTask;

final class SyncTask  extends AsyncTask<Void, Void, String> {
    final Context context;

    SyncTask(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(Void... params) {
        SyncManager.syncWithServer(context);
        return null;
    }
}
