package com.xiaomi.channel.ui;

import android.content.DialogInterface;

/**
 * Confirm button that passes the stored text to the activity's delete action.
 */
class ComposeDeleteClickListener implements DialogInterface.OnClickListener {
  final ComposeMessageActivity activity;
  
  final String text;
  
  ComposeDeleteClickListener(ComposeMessageActivity activty, String param1String) {
    activity = activty;
    text = param1String;
  }
  
  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt) {
    ComposeMessageActivity.access$12900(this.activity, this.text);
  }
}
