/*
 * Calls MucComposeMessageActivity.clearThreads for the owning activity off the UI thread, using
 * the first execute argument as the id. execute must get at least one non-null Long.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.os.AsyncTask;

class BackgroundLoadTask extends AsyncTask<Long, Void, Void> {
    final MucComposeMessageActivity activity;

    BackgroundLoadTask(MucComposeMessageActivity mucComposeMessageActivity) {
        this.activity = mucComposeMessageActivity;
    }

    protected Void runInBackground(Long... params) {
        MucComposeMessageActivity.clearThreads(this.activity, params[0].longValue());
        return null;
    }

    @Override
    protected Void doInBackground(Long... params) {
        return runInBackground(params);
    }
}
