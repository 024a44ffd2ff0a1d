/*
 * Dialog button handler that reports a cancel to the ResultCallback, if one was given, whichever
 * button was pressed.
 */
package com.xiaomi.channel.sync;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {

  final ResultCallback listener;

  final GroupManager owner;

  ConfirmClickListener(GroupManager owner, ResultCallback listener) {
    this.owner = owner;
    this.listener = listener;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    if (listener != null) {
      listener.onCancel();
    }
  }
}
