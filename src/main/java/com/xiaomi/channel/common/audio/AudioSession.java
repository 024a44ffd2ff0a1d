/*
 * Wraps one AudioPlayer for the whole process and remembers the last source passed to play, so
 * callers can ask whether a given clip is the one playing.
 */
package com.xiaomi.channel.common.audio;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.util.Observer;

/**
 * The process-wide player of voice messages that MediaPlayer can open; remembers which source it
 * plays.
 */
public class AudioSession {
  private static AudioSession instance;

  private final AudioPlayer player = new AudioPlayer("AudioSession");

  private String source;

  private AudioSession() {
  }

  public synchronized static AudioSession getInstance() {
    if (instance == null) {
      instance = new AudioSession();
    }
    return instance;
  }

  /**
   * Plays a local path or a url; a new source replaces the one playing.
   */
  public void play(Context context, String source, Observer observer) {
    // The stop is queued before the new play, and commands run in order, so the old sound ends
    // first.
    player.stop();
    this.source = source;
    Uri uri = source.contains("://") ? Uri.parse(source) : Uri.fromFile(new File(source));
    player.play(context, uri, observer);
  }

  public void stop() {
    player.stop();
  }

  public boolean isPlaying() {
    return player.isPlaying();
  }

  public boolean isPlayingSource(String source) {
    return isPlaying() && TextUtils.equals(this.source, source);
  }
}
