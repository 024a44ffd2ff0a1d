/*
 * Dialog button handler that deletes every conversation row whose buddy_id equals the id it was
 * built with.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.providers.WifiMessage;
import android.content.DialogInterface;


class BuddyThreadDeleteDialogListener implements DialogInterface.OnClickListener {

    final ConversationListActivity activity;

    final long threadId;

    BuddyThreadDeleteDialogListener(ConversationListActivity a, long threadId) {
        activity = a;
        this.threadId = threadId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The id is bound as a string argument to the "buddy_id=?" placeholder. Since which is
        // never checked, any button wired to this listener runs the delete.
        activity.getContentResolver().delete(
                WifiMessage.Threads.CONVERSATIONS_URI,
                "buddy_id=?",
                new String[]{String.valueOf(threadId)});
    }
}
