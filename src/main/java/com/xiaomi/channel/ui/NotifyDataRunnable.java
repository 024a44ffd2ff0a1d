/*
 * Tells the compose screen's message adapter that its data changed, so the list redraws. The
 * adapter must already exist when this runs.
 */
package com.xiaomi.channel.ui;

class NotifyDataRunnable implements Runnable {
  final ComposeMessageActivity activity;
  
  NotifyDataRunnable(ComposeMessageActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void run() {
    this.activity.messageAdapter.notifyDataSetChanged();
  }
}
