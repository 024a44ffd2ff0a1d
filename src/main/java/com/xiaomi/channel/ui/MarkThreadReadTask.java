/*
 * Calls the activity's markThreadRead off the UI thread, using the first Long argument as the
 * thread id. It must be executed with at least one argument, and it returns null.
 */
package com.xiaomi.channel.ui;

import android.os.AsyncTask;

class MarkThreadReadTask extends AsyncTask {

    final private ComposeMessageActivity activity;

    MarkThreadReadTask(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    protected Void markThreadRead(Long... args) {
        long threadId = args[0];
        activity.markThreadRead(threadId);
        return null;
    }

    @Override
    protected Object doInBackground(Object[] arrayOfParams) {
        return markThreadRead((Long[]) arrayOfParams);
    }

}
