/*
 * Passes playback commands through a queue: play and stop add to it under the commandQueue lock,
 * and enqueueLocked starts a PlaybackThread when none exists. For each play command,
 * prepareCommand swaps in a freshly prepared MediaPlayer, and startPlayback starts it together
 * with a progress timer that resetPlayer cancels. playerLock guards mediaPlayer and progressTimer,
 * which the timer and the playback thread share. playState uses the AudioPlayEvent codes and
 * starts at 3, stopped.
 */
package com.xiaomi.channel.common.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import java.util.LinkedList;
import java.util.Observer;
import java.util.Timer;

/**
 * Plays one sound at a time on a background thread: play and stop commands are queued and run in
 * order, and each play command reports its states and progress to its observers.
 */
public class AudioPlayer {
  static final String threadNamePrefix = "AudioPlayer-";

  private static final long PROGRESS_INTERVAL_MS = 200L;

  final String tag;

  final LinkedList<AudioCommand> commandQueue = new LinkedList<AudioCommand>();

  final Object playerLock = new Object();

  MediaPlayer mediaPlayer;

  AudioCommand currentCommand;

  PlaybackThread playbackThread;

  int playState = 3;

  private Timer progressTimer;

  public AudioPlayer(String tag) {
    // A null tag falls back to "AudioPlayer"; the tag names log entries and the progress timer
    // thread.
    this.tag = (tag != null) ? tag : "AudioPlayer";
  }

  /**
   * Queues the sound at uri; the observer gets state 1 at once, then the states of the playback.
   */
  public void play(Context context, Uri uri, Observer observer) {
    AudioCommand command = new AudioCommand(context, 1, uri, observer);
    if (observer != null) {
      command.observable.addObserver(observer);
    }
    // State 1 is sent before the command is queued, so it comes ahead of any state from playback.
    setCommandState(this, command, 1);
    synchronized (commandQueue) {
      enqueueLocked(command);
    }
  }

  /**
   * Queues a stop of the sound that is playing; the sound reports state 3.
   */
  public void stop() {
    synchronized (commandQueue) {
      // A stop only matters when something plays or is about to.
      if (playState != 3 || !commandQueue.isEmpty()) {
        enqueueLocked(new AudioCommand(2));
      }
    }
  }

  public boolean isPlaying() {
    return playState == 2;
  }

  /**
   * Callers must hold the commandQueue lock, which also keeps two callers from both seeing
   * playbackThread null and starting two threads.
   */
  private void enqueueLocked(AudioCommand command) {
    commandQueue.add(command);
    if (playbackThread == null) {
      playbackThread = new PlaybackThread(this);
      playbackThread.start();
    }
  }

  AudioCommand nextCommand() {
    // removeFirst throws NoSuchElementException on an empty queue, so this needs a non-empty
    // queue.
    return commandQueue.removeFirst();
  }

  /**
   * Stops the progress updates of the sound that played; the player itself is kept.
   */
  void resetPlayer() {
    synchronized (playerLock) {
      if (progressTimer != null) {
        // Cancel ends the timer thread, and the field is nulled so that a second reset does
        // nothing.
        progressTimer.cancel();
        progressTimer = null;
      }
    }
  }

  static void setCommandState(AudioPlayer player, AudioCommand command, int state) {
    if (command.observable != null) {
      command.observable.notifyObservers(new AudioPlayEvent(state));
    }
  }

  /**
   * Replaces the current player with a new one prepared for the command, trying up to the
   * command's retry count; false when none could be prepared.
   */
  static boolean prepareCommand(AudioPlayer player, AudioCommand command) {
    // The order matters: the timer is cancelled first, then the old player is released, and only
    // then are new players tried, so at most one player is held.
    player.resetPlayer();
    synchronized (player.playerLock) {
      if (player.mediaPlayer != null) {
        player.mediaPlayer.release();
        player.mediaPlayer = null;
      }
    }
    // Each try uses a new MediaPlayer and releases it on failure. With retryCount 3 and two
    // failing tries, the third player is kept and true is returned; with retryCount 0, nothing is
    // tried and false is returned.
    for (int i = 0; i < command.retryCount; i++) {
      MediaPlayer mediaPlayer = new MediaPlayer();
      try {
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setDataSource(command.context, command.uri);
        mediaPlayer.setLooping(command.repeat);
        mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(player, command));
        mediaPlayer.setOnErrorListener(new PlaybackErrorListener(player, command));
        mediaPlayer.prepare();
        synchronized (player.playerLock) {
          player.mediaPlayer = mediaPlayer;
        }
        return true;
      } catch (Exception e) {
        Log.w(player.tag, "error loading sound for " + command.uri, e);
        mediaPlayer.release();
      }
    }
    return false;
  }

  /**
   * Starts the prepared player and sends its progress to the observable until it is reset.
   */
  static void startPlayback(AudioPlayer player, ChangeNotifier observable) {
    synchronized (player.playerLock) {
      // mediaPlayer must already have been set by prepareCommand; start, playState and the timer
      // change together under playerLock.
      player.mediaPlayer.start();
      player.playState = 2;
      // With tag "AudioSession" the timer thread is named "AudioPlayer-AudioSession-progress"; the
      // task runs at once, then every 200 ms.
      player.progressTimer = new Timer(threadNamePrefix + player.tag + "-progress");
      player.progressTimer.schedule(new ProgressTimerTask(player, observable), 0L,
          PROGRESS_INTERVAL_MS);
    }
  }
}
