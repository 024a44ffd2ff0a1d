/*
 * Relays buddy cache changes to the compose activity by posting a
 * ComposeMessageBuddyChangeRunnable to the activity's UI thread.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.caches.BuddyCache;

import java.util.HashSet;

/**
 * Buddy data can change on any thread, so the refresh is posted to the UI thread.
 */
class ComposeMessageBuddyChangeListener implements BuddyCache.BuddyDataChangeListener {
  final ComposeMessageActivity activity;
  
  ComposeMessageBuddyChangeListener(ComposeMessageActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onBuddyDataChanged(int dataType, HashSet<String> changedIds) {
    // dataType and changedIds are ignored, so any change leads to the same refresh check.
    this.activity.runOnUiThread(new ComposeMessageBuddyChangeRunnable(this));
  }
}
