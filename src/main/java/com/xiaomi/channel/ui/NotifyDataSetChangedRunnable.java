/*
 * Redraws the conversation list from its adapter's current data; it must run on the UI thread.
 */
package com.xiaomi.channel.ui;

class NotifyDataSetChangedRunnable implements Runnable {

    final ConversationListActivity activity;

    NotifyDataSetChangedRunnable(ConversationListActivity a) {
        activity = a;
    }

    @Override
    public void run() {
        activity.mConversationAdapter.notifyDataSetChanged();
    }
}
