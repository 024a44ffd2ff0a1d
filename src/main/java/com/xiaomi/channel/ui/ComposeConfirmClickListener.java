/*
 * Starts a video call through the compose screen when the dialog button this listener is attached
 * to is pressed. The button index is ignored.
 */
package com.xiaomi.channel.ui;

import android.content.DialogInterface;

class ComposeConfirmClickListener implements DialogInterface.OnClickListener {
  final ComposeMessageActivity activity;
  
  ComposeConfirmClickListener(ComposeMessageActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which) {
    this.activity.startVideoCall();
  }
}
