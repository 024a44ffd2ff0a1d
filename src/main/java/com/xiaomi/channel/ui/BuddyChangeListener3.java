package com.xiaomi.channel.ui;

import com.xiaomi.channel.caches.BuddyCache$BuddyDataChangeListener;

import java.util.HashSet;

/**
 * Buddy data can change on any thread, so the refresh is posted to the UI thread.
 */
class BuddyChangeListener3 implements BuddyCache$BuddyDataChangeListener {
  final ComposeMessageActivity activity;
  
  BuddyChangeListener3(ComposeMessageActivity activty) {
    activity = activty;
  }
  
  @Override
  public void onBuddyDataChanged(int paramInt, HashSet<String> paramHashSet) {
    this.activity.runOnUiThread(new BuddyChangeRunnable3(this));
  }
}
