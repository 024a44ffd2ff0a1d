package com.xiaomi.channel.ui;

/**
 * Defers the refresh while the activity is in the background and sets a flag to do it later.
 */
class BuddyChangeRunnable3 implements Runnable {
  final BuddyChangeListener3 listener;
  
  BuddyChangeRunnable3(BuddyChangeListener3 listener1) {
    listener = listener1;
  }
  
  @Override
  public void run() {
    if (this.listener.activity.inBackground) {
      this.listener.activity.pendingBuddyRefresh = true;
    } else {
      this.listener.activity.refreshBuddyState();
    } 
  }
}
