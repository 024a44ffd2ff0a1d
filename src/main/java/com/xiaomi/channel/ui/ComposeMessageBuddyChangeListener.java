package com.xiaomi.channel.ui;

import com.xiaomi.channel.caches.BuddyCache$BuddyDataChangeListener;

import java.util.HashSet;

/**
 * Buddy data can change on any thread, so the refresh is posted to the UI thread.
 */
class ComposeMessageBuddyChangeListener implements BuddyCache$BuddyDataChangeListener {
  final ComposeMessageActivity activity;
  
  ComposeMessageBuddyChangeListener(ComposeMessageActivity activty) {
    activity = activty;
  }
  
  @Override
  public void onBuddyDataChanged(int paramInt, HashSet<String> paramHashSet) {
    this.activity.runOnUiThread(new ComposeMessageBuddyChangeRunnable(this));
  }
}
