/*
 * Refreshes the conversation list after buddy data changes; ConversationBuddyChangeListener posts
 * it to the UI thread and it reaches the activity through that listener.
 */
package com.xiaomi.channel.ui;

class BuddyChangeRefreshRunnable implements Runnable {

    final ConversationBuddyChangeListener listener;

    BuddyChangeRefreshRunnable(ConversationBuddyChangeListener l) {
        listener = l;
    }

    @Override
    public void run() {
        // The search adapter is reloaded only while it is not the adapter on screen.
        if (!listener.activity.isSearchAdapterShown()) {
            listener.activity.mSearchAdapter.reloadData();
        }
        listener.activity.mConversationAdapter.notifyDataSetChanged();
        listener.activity.refreshHeaderView();
    }
}
