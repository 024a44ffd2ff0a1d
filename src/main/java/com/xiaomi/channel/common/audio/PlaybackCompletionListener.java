/*
 * When the media player finishes a clip, this marks the command with state 3, sets the player
 * state to 3 and resets the player, the same command state PlaybackThread gives on stop.
 */
package com.xiaomi.channel.common.audio;

import android.media.MediaPlayer;

class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
  final AudioPlayer owner;
  
  private final AudioCommand command;

  public PlaybackCompletionListener(AudioPlayer player, AudioCommand command) {
    owner = player;
    this.command = command;
  }

  @Override
  public void onCompletion(MediaPlayer mediaPlayer) {
    AudioPlayer.setCommandState(owner, command, 3);
    owner.playState = 3;
    owner.resetPlayer();
  }
}
