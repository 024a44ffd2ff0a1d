/*
 * Dismiss callback that writes the activity's current score, as decimal text, into its total-score
 * view.
 */
package com.xiaomi.channel.mili;

class LotteryTextUpdater implements DismissCallback {
  final LotteryActivity activity;

  LotteryTextUpdater(LotteryActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onDismiss() {
    activity.allScoreView.setText(String.valueOf(activity.score));
  }
}
