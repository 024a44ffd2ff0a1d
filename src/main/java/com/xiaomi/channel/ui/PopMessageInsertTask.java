package com.xiaomi.channel.ui;

import com.xiaomi.channel.providers.WifiMessage$Sms;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.xiaomi.channel.providers.WifiMessage;

/**
 * Saves the typed text as an outgoing message off the UI thread. Empty or null content is skipped.
 */
class PopMessageInsertTask extends AsyncTask<Void, Void, Void> {
    final PopMessageActivity activity;
    final String content;

    PopMessageInsertTask(PopMessageActivity activity, String content) {
        this.activity = activity;
        this.content = content;
    }

    protected Void insertMessage(Void... args) {
        if (!TextUtils.isEmpty(content)) {
            WifiMessage$Sms.upsertOutgoing(content, activity.currentBuddy.rowId, false, activity.getApplicationContext());
        }
        return null;
    }

    @Override
    protected Void doInBackground(Void... args) {
        return insertMessage(args);
    }
}
