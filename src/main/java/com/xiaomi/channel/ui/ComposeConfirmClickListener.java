package com.xiaomi.channel.ui;

import android.content.DialogInterface;

/**
 * Positive button of a confirmation dialog; any button index starts the video call.
 */
class ComposeConfirmClickListener implements DialogInterface.OnClickListener {
  final ComposeMessageActivity activity;
  
  ComposeConfirmClickListener(ComposeMessageActivity activty) {
    activity = activty;
  }
  
  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt) {
    this.activity.startVideoCall();
  }
}
