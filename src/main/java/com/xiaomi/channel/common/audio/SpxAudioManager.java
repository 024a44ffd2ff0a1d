/*
 * Process-wide holder of at most one RecordingThread. startRecording replaces the held thread with
 * a new one that works through a cache directory on external storage. The other methods query that
 * thread or stop it.
 */
package com.xiaomi.channel.common.audio;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class SpxAudioManager {
  private static final String cacheDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/spx_cache";

  private static SpxAudioManager instance;

  private final Context context;

  private RecordingThread recorder;

  private SpxAudioManager(Context context) {
    this.context = context;
  }

  public synchronized static SpxAudioManager getInstance(Context context) {
    if (instance != null) {
      return instance;
    }
    // The application context is kept so the singleton does not hold on to the first caller's
    // activity.
    instance = new SpxAudioManager(context.getApplicationContext());

    return instance;
  }

  public void startRecording(File file, HandlerObserver observer) {
    recorder = new RecordingThread(context, file.getAbsolutePath(), cacheDir, observer, 3);
    recorder.start();
  }

  public boolean isRecording() {
    return recorder != null && recorder.isAlive();
  }

  public boolean isPlayingFile(String file) {
    return recorder != null && recorder.isPlayingSource(file);
  }

  public void stopRecording() {
    // Does nothing when there is no thread or it is cancelled. Otherwise the reference is dropped,
    // so isRecording then reports false.
    if (recorder == null || recorder.isCancelled()) {
      return;
    }
    recorder.stopPlayback();
    recorder = null;
  }
}
