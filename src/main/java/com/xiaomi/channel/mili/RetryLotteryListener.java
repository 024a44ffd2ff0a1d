/*
 * Handles the negative button of the award list's network error dialog: it opens LotteryActivity
 * and finishes the award list screen.
 */
package com.xiaomi.channel.mili;

import android.content.DialogInterface;
import android.content.Intent;

class RetryLotteryListener implements DialogInterface.OnClickListener {

  final AwardListLoadTask task;

  RetryLotteryListener(final AwardListLoadTask task) {
    this.task = task;
  }

  @Override
  public void onClick(final DialogInterface dialog, final int which) {
    final Intent intent = new Intent(this.task.activity, LotteryActivity.class);
    this.task.activity.startActivity(intent);
    this.task.activity.finish();
  }
}
