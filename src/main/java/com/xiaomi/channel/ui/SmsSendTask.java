/*
 * On a background thread, saves the given text as an outgoing message for the buddy's row. When
 * the text is null or empty it instead calls deleteMessagesOf for that row with its last flag
 * true. Both calls receive chat type 8 as a boolean.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.providers.WifiMessage$Sms;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.xiaomi.channel.providers.WifiMessage;

class SmsSendTask extends AsyncTask<Void, Void, Void> {
    final ComposeMessageActivity activity;
    final String text;

    SmsSendTask(ComposeMessageActivity activity, String txt) {
        this.activity = activity;
        text = txt;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (!TextUtils.isEmpty(text)) {
            WifiMessage$Sms.upsertOutgoing(text, activity.buddyEntry.rowId,
                    activity.chatType == 8, activity.getApplicationContext());
        } else {
            WifiMessage$Sms.deleteMessagesOf(activity.buddyEntry.rowId,
                    activity.chatType == 8, activity.getApplicationContext(), true);
        }
        return null;
    }
}
