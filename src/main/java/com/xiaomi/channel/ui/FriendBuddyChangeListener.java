/*
 * Refreshes the friend list whenever buddy cache data changes, ignoring source and accounts;
 * runOnUiThread runs the refresh immediately if already on the UI thread and posts it otherwise.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.caches.BuddyCache;

import java.util.HashSet;

class FriendBuddyChangeListener implements BuddyCache.BuddyDataChangeListener {
  final FriendActivity activity;
  
  FriendBuddyChangeListener(FriendActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onBuddyDataChanged(int source, HashSet<String> accounts) {
    this.activity.runOnUiThread(new RefreshFriendRunnable(this));
  }
}
