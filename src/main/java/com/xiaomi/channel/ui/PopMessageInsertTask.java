package com.xiaomi.channel.ui;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel.util.SmsUtils;

/**
 * Stores the typed text as an outgoing message and sends it, as the chat sends, off the UI thread.
 * Empty or null content is skipped.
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
            SmsUtils.sendChatMessage(content, activity.currentBuddy.rowId, 0L, true, activity.getApplicationContext());
        }
        return null;
    }

    @Override
    protected Void doInBackground(Void... args) {
        return insertMessage(args);
    }
}
