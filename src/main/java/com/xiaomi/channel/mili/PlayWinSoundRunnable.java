/*
 * Runnable that plays the sound at soundIds index 3 through the activity's SoundPool, once, at
 * full volume.
 */
package com.xiaomi.channel.mili;

class PlayWinSoundRunnable implements Runnable {
  final LotteryActivity activity;

  PlayWinSoundRunnable(LotteryActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    activity.soundPool.play(activity.soundIds.get(3), 1.0f, 1.0f, 0, 0, 1.0f);
  }
}
