/*
 * run reports state 1 and turns the source into a local file with getLocalPath. It then holds this
 * thread's monitor while it prepares a MediaPlayer and loops, sending a progress event every 200
 * ms. The loop ends when stopPlayback sets cancelled, or when a player listener sets state 3 or 0;
 * each of these notifies the monitor so the wait returns early. setStreamType and the listeners
 * take the same monitor, which run gives up only inside wait.
 */
package com.xiaomi.channel.common.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.xiaomi.channel.common.utils.MyLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Observer;

/**
 * Plays one recorded voice clip on its own thread and reports its states to the observer; a clip
 * given as a url is first fetched into the cache directory.
 */
public class RecordingThread extends Thread {
  private static final long PROGRESS_INTERVAL_MS = 200L;

  private final Context context;

  private final String source;

  private final String cacheDir;

  private final ChangeNotifier observable = new ChangeNotifier();

  private int streamType;

  private boolean streamChanged = false;

  private volatile boolean cancelled = false;

  private volatile boolean finished = false;

  /**
   * The last state sent; the loop in run keeps going only while it is 2.
   */
  private volatile int state = 1;

  private MediaPlayer player;

  public RecordingThread(Context context, String source, String cacheDir, Observer observer,
      int streamType) {
    super("RecordingThread");
    this.context = context;
    this.source = source;
    this.cacheDir = cacheDir;
    this.streamType = streamType;
    if (observer != null) {
      observable.addObserver(observer);
    }
  }

  public boolean isPlayingSource(String source) {
    return !finished && TextUtils.equals(this.source, source);
  }

  public boolean isFinished() {
    return finished;
  }

  public boolean isCancelled() {
    return cancelled;
  }

  /**
   * The stream is changed by preparing the clip again on the new stream at the same position.
   */
  public synchronized void setStreamType(int streamType) {
    // Only a real change sets the flag, and the loop in run applies it on its next pass.
    if (this.streamType != streamType) {
      this.streamType = streamType;
      streamChanged = true;
    }
  }

  public synchronized void stopPlayback() {
    cancelled = true;
    notifyAll();
  }

  private void setState(int state) {
    this.state = state;
    observable.notifyObservers(new AudioPlayEvent(state));
  }

  /**
   * Returns the local file of the clip, fetching a url into the cache directory once.
   */
  private String getLocalPath() throws Exception {
    if (!source.contains("://")) {
      return source;
    }
    File dir = new File(cacheDir);
    dir.mkdirs();
    // The cache name is the decimal hashCode of the url and may be negative, such as "-1234"; the
    // same url reuses the same file.
    File file = new File(dir, String.valueOf(source.hashCode()));
    if (!file.exists()) {
      setState(6);
      // Downloads into a .tmp file and renames it only when complete, so a partial download is
      // never taken as cached.
      File tmpFile = new File(dir, file.getName() + ".tmp");
      InputStream in = new URL(source).openStream();
      OutputStream out = new FileOutputStream(tmpFile);
      try {
        byte[] buffer = new byte[4096];
        int count;
        // cancelled is checked for every 4096-byte block, so stopPlayback ends a download within
        // one read.
        while (!cancelled && (count = in.read(buffer)) != -1) {
          out.write(buffer, 0, count);
        }
      } finally {
        in.close();
        out.close();
      }
      // On cancel or a failed rename, the temp file is removed and null returned, which run
      // reports as state 3.
      if (cancelled || !tmpFile.renameTo(file)) {
        tmpFile.delete();
        return null;
      }
    }
    return file.getAbsolutePath();
  }

  private void preparePlayer(String path, int position) throws Exception {
    player = new MediaPlayer();
    player.setAudioStreamType(streamType);
    player.setDataSource(path);
    player.setOnCompletionListener(new CompletionListener());
    player.setOnErrorListener(new ErrorListener());
    player.prepare();
    if (position > 0) {
      player.seekTo(position);
    }
    player.start();
  }

  @Override
  public void run() {
    setState(1);
    try {
      String path = getLocalPath();
      if (path == null) {
        setState(3);
        return;
      }
      synchronized (this) {
        // When already cancelled, nothing is prepared and the loop below does not run.
        if (!cancelled) {
          preparePlayer(path, 0);
          setState(2);
        }
        while (!cancelled && state == 2) {
          // Applies a pending setStreamType by releasing the player and preparing a new one at the
          // saved position.
          if (streamChanged) {
            streamChanged = false;
            int position = player.getCurrentPosition();
            player.release();
            preparePlayer(path, position);
          }
          observable.notifyObservers(new AudioPlayEvent(4, player.getDuration(),
              player.getCurrentPosition()));
          // wait releases the monitor so that stopPlayback, setStreamType and the listeners can
          // run; their notifyAll cuts the 200 ms short.
          wait(PROGRESS_INTERVAL_MS);
        }
        // Still 2 here means the loop ended by cancel, so stop is reported; completion and error
        // have already sent their own states.
        if (state == 2) {
          setState(3);
        }
      }
    } catch (Exception e) {
      MyLog.error(e);
      setState(0);
    } finally {
      if (player != null) {
        player.release();
        player = null;
      }
      // Set last, so isPlayingSource stays true through download and playback and turns false only
      // after cleanup.
      finished = true;
    }
  }

  private class CompletionListener implements MediaPlayer.OnCompletionListener {
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
      synchronized (RecordingThread.this) {
        setState(3);
        RecordingThread.this.notifyAll();
      }
    }
  }

  private class ErrorListener implements MediaPlayer.OnErrorListener {
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
      synchronized (RecordingThread.this) {
        setState(0);
        RecordingThread.this.notifyAll();
      }
      // Returning true tells MediaPlayer the error is handled, so the completion listener is not
      // called as well.
      return true;
    }
  }
}
