/*
 * Reacts to every buddy cache change by posting a BuddyChangeRunnable onto the feedback activity's
 * UI thread, ignoring both the data type and the changed ids.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.caches.BuddyCache;

import java.util.HashSet;

class BuddyChangeListener implements BuddyCache.BuddyDataChangeListener {
    final VoIPFeedbackActivity activity;

    BuddyChangeListener(VoIPFeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBuddyDataChanged(int dataType, HashSet<String> changedIds) {
        activity.runOnUiThread(new BuddyChangeRunnable(this));
    }
}
