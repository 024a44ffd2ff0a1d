/*
 * Dialog button listener that finishes the LotteryActivity it was given, which closes that screen
 * when the button is clicked.
 */
package com.xiaomi.channel.mili;

import android.content.DialogInterface;

class ExitLotteryListener implements DialogInterface.OnClickListener {
  final LotteryActivity activity;

  ExitLotteryListener(LotteryActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    activity.finish();
  }
}
