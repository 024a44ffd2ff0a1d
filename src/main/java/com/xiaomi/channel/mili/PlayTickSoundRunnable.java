/*
 * Runnable that plays the sound at soundIds index 2 through the activity's SoundPool, once, at
 * full volume.
 */
package com.xiaomi.channel.mili;

class PlayTickSoundRunnable implements Runnable {
  final LotteryActivity activity;

  PlayTickSoundRunnable(LotteryActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    activity.soundPool.play(activity.soundIds.get(2), 1.0f, 1.0f, 0, 0, 1.0f);
  }
}
