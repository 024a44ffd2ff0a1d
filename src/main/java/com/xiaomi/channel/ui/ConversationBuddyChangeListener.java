/*
 * Receives buddy cache change events and hands the list refresh to BuddyChangeRefreshRunnable on
 * the activity's UI thread, because that refresh touches adapters and views.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.caches.BuddyCache;

import java.util.HashSet;

class ConversationBuddyChangeListener implements BuddyCache.BuddyDataChangeListener {

    final ConversationListActivity activity;

    ConversationBuddyChangeListener(ConversationListActivity a) {
        activity = a;
    }

    @Override
    public void onBuddyDataChanged(int eventType, HashSet<String> changedAccounts) {
        // The event type and changed accounts are ignored, so every event causes a full refresh.
        activity.runOnUiThread(new BuddyChangeRefreshRunnable(this));
    }
}
