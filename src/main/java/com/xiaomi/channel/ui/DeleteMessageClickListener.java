/*
 * When any dialog button is pressed, starts a DeleteMessageTask. The task reads the screen, the
 * local message id and the remind id from this listener.
 */
package com.xiaomi.channel.ui;

import android.content.DialogInterface;

class DeleteMessageClickListener implements DialogInterface.OnClickListener {
  final ComposeMessageActivity activity;
  
  final long localId;
  
  /**
   * A value above zero means a reminder row is deleted along with the message.
   */
  final long remindId;
  
  DeleteMessageClickListener(ComposeMessageActivity activity, long localId, long remindId) {
    this.activity = activity;
    this.localId = localId;
    this.remindId = remindId;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which) {
    (new DeleteMessageTask(this)).execute(new Void[0]);
  }
}
