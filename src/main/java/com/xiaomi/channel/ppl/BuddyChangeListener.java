/*
 * Forwards buddy-cache change events to the UI thread as a BuddyChangeRunnable. The change type
 * and the changed ids are ignored, so every change leads to the same refresh decision.
 */
package com.xiaomi.channel.ppl;

import com.xiaomi.channel.caches.BuddyCache;

import java.util.HashSet;

final class BuddyChangeListener implements BuddyCache.BuddyDataChangeListener {

    final PPLComposeActivity activity;

    BuddyChangeListener(PPLComposeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBuddyDataChanged(int type, HashSet<String> jids) {
        activity.runOnUiThread(new BuddyChangeRunnable(this));
    }

}
