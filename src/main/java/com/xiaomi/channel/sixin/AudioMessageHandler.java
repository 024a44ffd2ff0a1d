/*
 * Receives audio playback events posted to the adapter's handler. A failed play is reported with a
 * toast. When a clip fails or reaches state 3, the next queued request is played. The message list
 * is then redrawn so item views show the new playback state.
 */
package com.xiaomi.channel.sixin;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.xiaomi.channel.common.audio.AudioPlayEvent;
import com.xiaomi.channel.voice.PlaybackManager;
import com.xiaomi.channel_mface.R;

class AudioMessageHandler extends Handler {
  final SixinMessageAdapter adapter;

  AudioMessageHandler(SixinMessageAdapter adapter) {
    this.adapter = adapter;
  }

  /**
   * handle message set by audio player, for UI notify
   */
  @Override
  public void handleMessage(Message message) {
    final Object obj = message.obj;
    // Messages whose obj is not an AudioPlayEvent are ignored, and the list is not refreshed for
    // them.
    if (obj instanceof AudioPlayEvent) {
      AudioPlayEvent event = (AudioPlayEvent)obj;
      if (event.state == 0) {
        Toast.makeText(adapter.activity, R.string.play_error, Toast.LENGTH_SHORT).show();
      }
      // play next voice
      if ((event.state == 0
          || event.state == 3)
          && PlaybackManager.getInstance(adapter.activity).hasQueuedRequests()) {
        PlaybackManager.getInstance(adapter.activity).playNext();
      }
      adapter.notifyDataSetChanged();
    }
  }
}
