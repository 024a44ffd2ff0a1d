/*
 * Decides on the UI thread whether a buddy change refreshes the compose activity now or is marked
 * pending for later.
 */
package com.xiaomi.channel.ui;

/**
 * Defers the refresh while the activity is in the background and sets a flag to do it later.
 */
class ComposeMessageBuddyChangeRunnable implements Runnable {
  final ComposeMessageBuddyChangeListener listener;
  
  ComposeMessageBuddyChangeRunnable(ComposeMessageBuddyChangeListener listener) {
    this.listener = listener;
  }
  
  @Override
  public void run() {
    if (this.listener.activity.inBackground) {
      // The flag is a boolean, so many changes in the background leave one mark, not a count.
      this.listener.activity.pendingBuddyRefresh = true;
    } else {
      this.listener.activity.refreshBuddyState();
    } 
  }
}
