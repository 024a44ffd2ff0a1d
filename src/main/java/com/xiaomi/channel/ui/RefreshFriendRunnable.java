/*
 * Calls refreshList on FriendActivity through its parent listener; FriendBuddyChangeListener hands
 * it to runOnUiThread.
 */
package com.xiaomi.channel.ui;

class RefreshFriendRunnable implements Runnable {
  final FriendBuddyChangeListener parent;
  
  RefreshFriendRunnable(FriendBuddyChangeListener parent) {
    this.parent = parent;
  }
  
  @Override
  public void run() {
    this.parent.activity.refreshList();
  }
}
