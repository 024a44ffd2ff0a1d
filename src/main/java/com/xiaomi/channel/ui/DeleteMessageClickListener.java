package com.xiaomi.channel.ui;

import android.content.DialogInterface;

/**
 * Confirm button for deleting one message; the delete runs off the UI thread.
 */
class DeleteMessageClickListener implements DialogInterface.OnClickListener {
  final ComposeMessageActivity activity;
  
  final long localId;
  
  /**
   * A remindId above zero marks the message as a reminder and changes the cleanup path.
   */
  final long remindId;
  
  DeleteMessageClickListener(ComposeMessageActivity activty, long param1Long1, long param1Long2) {
    activity = activty;
    localId = param1Long1;
    remindId = param1Long2;
  }
  
  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt) {
    (new DeleteMessageTask(this)).execute(new Void[0]);
  }
}
