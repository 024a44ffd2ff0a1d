/*
 * Dialog button handler that deletes the whole message thread with the given id through
 * WifiMessage.Threads.deleteThread.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.providers.WifiMessage;
import android.content.DialogInterface;


class ThreadClearDialogListener implements DialogInterface.OnClickListener {

    final ConversationListActivity activity;

    final long threadId;

    ThreadClearDialogListener(ConversationListActivity a, long threadId) {
        activity = a;
        this.threadId = threadId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Since which is not checked, any button wired to this listener deletes the thread, and it
        // does so directly inside the click callback.
        WifiMessage.Threads.deleteThread(threadId, activity);
    }
}
