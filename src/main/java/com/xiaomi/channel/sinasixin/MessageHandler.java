/*
 * Reacts to audio playback events posted to the adapter's handler. State 0 shows a play-error
 * toast, states 0 and 3 move on to the next queued request, and every event redraws the list.
 */
package com.xiaomi.channel.sinasixin;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.xiaomi.channel.common.audio.AudioPlayEvent;
import com.xiaomi.channel.voice.PlaybackManager;

class MessageHandler extends Handler {
    final SinaMessageAdapter adapter;

    MessageHandler(SinaMessageAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
    public void handleMessage(Message msg) {
        // Messages whose obj is not an AudioPlayEvent are ignored.
        if (msg.obj instanceof AudioPlayEvent) {
            AudioPlayEvent evt = (AudioPlayEvent) msg.obj;
            if (evt.state == 0) {
                Toast.makeText(adapter.activity, com.xiaomi.channel_mface.R.string.play_error, Toast.LENGTH_SHORT).show();
            }

            if (evt.state == 0 || evt.state == 3) {
                if (PlaybackManager.getInstance(adapter.activity).hasQueuedRequests()) {
                    PlaybackManager.getInstance(adapter.activity).playNext();
                }
            }
            // Runs for every AudioPlayEvent state, not only 0 and 3.
            adapter.notifyDataSetChanged();
        }
    }
}
