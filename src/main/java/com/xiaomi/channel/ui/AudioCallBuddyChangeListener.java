/*
 * Relays every buddy cache change to the audio call activity by posting an availability check onto
 * its UI thread.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.caches.BuddyCache;
import java.util.HashSet;

/**
 * Cache callbacks may come off the UI thread, so the availability check is posted to it.
 */
class AudioCallBuddyChangeListener implements com.xiaomi.channel.caches.BuddyCache.BuddyDataChangeListener {

    final AudioCallActivity activity;

    AudioCallBuddyChangeListener(AudioCallActivity callActivity) {
        activity = callActivity;
    }

    @Override
    public void onBuddyDataChanged(int dataType, HashSet<String> changedIds) {
        // The changed data type and ids are ignored, so any change at all triggers a fresh check.
        activity.runOnUiThread(new AudioCallBuddyChangeRunnable(this));
    }
}
