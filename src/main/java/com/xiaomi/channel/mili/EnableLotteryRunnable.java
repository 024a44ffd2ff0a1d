/*
 * Posted by LotteryView.stopSpin with a 2200 ms delay; when run it sets canDraw, so another draw
 * is allowed.
 */
package com.xiaomi.channel.mili;

class EnableLotteryRunnable implements Runnable {
  final LotteryView lotteryView;

  EnableLotteryRunnable(LotteryView lotteryView) {
    this.lotteryView = lotteryView;
  }

  @Override
  public void run() {
    lotteryView.activity.canDraw = true;
  }
}
