/*
 * Hides the compose screen's bottom view when run. The value 8 is View.GONE, so the view also
 * stops taking layout space.
 */
package com.xiaomi.channel.ui;

class HideProgressRunnable implements Runnable {
  final ComposeMessageActivity activity;
  
  HideProgressRunnable(ComposeMessageActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void run() {
    this.activity.bottomView.setVisibility(8);
  }
}
