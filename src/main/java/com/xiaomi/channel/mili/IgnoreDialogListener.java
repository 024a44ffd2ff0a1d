/*
 * Dialog click listener that holds a LotteryActivity reference and takes no action when its button
 * is clicked.
 */
package com.xiaomi.channel.mili;

import android.content.DialogInterface;

class IgnoreDialogListener implements DialogInterface.OnClickListener {
  final LotteryActivity activity;

  IgnoreDialogListener(LotteryActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
  }
}
