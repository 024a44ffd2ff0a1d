/*
 * Timer task that reports playback progress through a ChangeNotifier. Each run reads the duration
 * and position under the player lock and sends event 4 with both. If the position has not moved
 * for over 3000 ms, it sends event 5 instead.
 */
package com.xiaomi.channel.common.audio;

import android.os.SystemClock;

import java.util.TimerTask;

/**
 * 播放语音时更新进度
 */
class ProgressTimerTask extends TimerTask {
  final AudioPlayer owner;
  
  private final long timeoutMillis;
  
  private int lastPosition;
  
  private long lastUpdate;
  
  private final ChangeNotifier observable;

  public ProgressTimerTask(AudioPlayer player, ChangeNotifier notifier) {
    owner = player;
    timeoutMillis = 3000L;
    observable = notifier;
    lastPosition = 0;
    lastUpdate = SystemClock.uptimeMillis();
  }

  private boolean isStalled(int position) {
    // For example, a position stuck at 12000 whose last report was 3500 ms ago counts as stalled.
    // The stored time advances only on progress, so event 5 repeats on each run until the position
    // changes.
    return (lastPosition == position) && (SystemClock.uptimeMillis() - lastUpdate > timeoutMillis);
  }

  @Override
  public void run() {
    if (owner.mediaPlayer != null) {
      synchronized (owner.playerLock) {
        // Rechecked under the lock because the field can be nulled between the outer check and
        // taking the lock.
        if (owner.mediaPlayer == null || !owner.mediaPlayer.isPlaying()) {
          return ;
        }

        int duration = owner.mediaPlayer.getDuration();
        int position = owner.mediaPlayer.getCurrentPosition();
        if (isStalled(position)) {
          observable.notifyObservers(new AudioPlayEvent(5));
        } else {
          observable.notifyObservers(new AudioPlayEvent(4, duration, position));
          lastPosition = position;
          lastUpdate = SystemClock.uptimeMillis();
        }
      }
    }
  }
}
