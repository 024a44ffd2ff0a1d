/*
 * Sends a "composing" notice to the chat peer while the user types, limited by time. Only
 * beforeTextChanged does work; the other two callbacks are empty.
 */
package com.xiaomi.channel.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.xiaomi.channel.client.MLServiceClient;

class ComposingStateWatcher implements TextWatcher {
    final ComposeMessageActivity activity;

    ComposingStateWatcher(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (this.activity.messageAdapter == null) {
            return;
        }
        long lastReceived = this.activity.messageAdapter.getLastMessageTime();
        long current = System.currentTimeMillis();
        long interval = current - lastReceived;
        // Example: last message 100 s ago (within 160 s) and last notice 50 s ago (over 40 s)
        // sends one. An empty editor bypasses the 40 s gap, since an empty text before a change
        // means typing is starting.
        if ((interval <= 160000L)
                && ((current - this.activity.lastTypingTime > 40000L) || (this.activity.messageEditor
                .getText().length() == 0))) {
            MLServiceClient.sendTextMessage(null, this.activity.buddyEntry.accountId, null,
                    "composing", null, "xm:chat", false, false, false, this.activity);
            this.activity.lastTypingTime = current;
        }
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void afterTextChanged(Editable s) {
    }
}
