/*
 * Buddy cache listener that ignores the change type and the account set. On any change it
 * schedules BuddyInfoRefreshRunnable through runOnUiThread, so the refresh runs on the UI thread
 * whichever thread reports the change.
 */
package com.xiaomi.channel.ui.bigGroup;

import com.xiaomi.channel.caches.BuddyCache;

import java.util.HashSet;

class MucBuddyChangeListener implements BuddyCache.BuddyDataChangeListener {
    final MucComposeMessageActivity activity;

    MucBuddyChangeListener(MucComposeMessageActivity mucComposeMessageActivity) {
        this.activity = mucComposeMessageActivity;
    }

    @Override
    public void onBuddyDataChanged(int changeType, HashSet<String> changedAccounts) {
        this.activity.runOnUiThread(new BuddyInfoRefreshRunnable(this));
    }
}
