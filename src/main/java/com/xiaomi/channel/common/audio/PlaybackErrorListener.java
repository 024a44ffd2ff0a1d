/*
 * On a media player error, this marks the command with state 0, the value PlaybackThread uses when
 * preparation fails, then resets the player. Returning true tells MediaPlayer the error is
 * handled, so no completion callback follows.
 */
package com.xiaomi.channel.common.audio;

import android.media.MediaPlayer;

class PlaybackErrorListener implements MediaPlayer.OnErrorListener {
  final AudioPlayer owner;
  
  private final AudioCommand command;

  public PlaybackErrorListener(AudioPlayer player, AudioCommand command) {
    owner = player;
    this.command = command;
  }

  @Override
  public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
    AudioPlayer.setCommandState(owner, command, 0);
    owner.playState = 3;
    owner.resetPlayer();
    return true;
  }
}
