/*
 * Background task that sets the unread count of one buddy's thread to zero, keyed by the
 * BuddyEntry's rowId. Because it is an AsyncTask, the write runs off the UI thread.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.providers.WifiMessage;
import android.os.AsyncTask;

import com.xiaomi.channel.common.data.BuddyEntry;

class BuddyThreadClearTask extends AsyncTask<Void, Void, Void> {

    final ConversationListActivity activity;

    final BuddyEntry entry;

    BuddyThreadClearTask(ConversationListActivity a, BuddyEntry entry) {
        activity = a;
        this.entry = entry;
    }

    @Override
    protected Void doInBackground(Void... params) {
        WifiMessage.Threads.setUnreadCount(entry.rowId, 0, activity);
        return null;
    }
}
