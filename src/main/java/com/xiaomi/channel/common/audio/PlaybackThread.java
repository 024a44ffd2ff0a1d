/*
 * Worker thread that drains an AudioPlayer's command queue, taking one command at a time under the
 * queue lock. Play (code 1) prepares and starts playback or marks the command failed. Stop (code
 * 2) resets and releases the media player and ends the current command. After each command, the
 * thread clears the player's thread reference and exits only when the queue is empty, checked
 * under the same lock that guards taking commands.
 */
package com.xiaomi.channel.common.audio;

import android.util.Log;

final class PlaybackThread extends Thread {
  final AudioPlayer owner;

  PlaybackThread(AudioPlayer player) {
    super(AudioPlayer.threadNamePrefix + player.tag);
    owner = player;
  }

  @Override
  public void run() {
    while (true) {
      AudioCommand command;
      synchronized (owner.commandQueue) {
        command = owner.nextCommand();
      }
      switch (command.command) {
        case 1:
          // If preparation fails, the command is marked with state 0 and the current command is
          // cleared instead of starting playback.
          if (AudioPlayer.prepareCommand(owner, command)) {
            AudioPlayer.setCommandState(owner, command, 2);
            owner.currentCommand = command;
            AudioPlayer.startPlayback(owner, command.observable);
            break;
          }

          AudioPlayer.setCommandState(owner, command, 0);
          owner.currentCommand = null;
          break;

        case 2:
          if (owner.mediaPlayer != null) {
            owner.resetPlayer();
            if (owner.currentCommand != null) {
              // 重置player相关状态
              AudioPlayer.setCommandState(owner, owner.currentCommand, 3);
              owner.currentCommand = null;
            }

            // 释放播放资源
            Object lock = owner.playerLock;
            // ProgressTimerTask holds this lock while reading the position, so the player cannot
            // be released in the middle of a read.
            synchronized (lock) {
              owner.mediaPlayer.stop();
              owner.mediaPlayer.release();
              owner.mediaPlayer = null;
              break;
            }
          }
          // Reached only when there is no media player, because the release branch breaks out of
          // the switch.
          Log.w(owner.tag, "STOP command without a player");
          break;

        default:
          break;
      }

      // 结束线程
      Object queue = owner.commandQueue;
      synchronized (queue) {
        if (owner.commandQueue.isEmpty()) {
          owner.playbackThread = null;
          return ;
        } 
      }
    }
  }
}
