/*
 * Reacts to audio playback events sent to this handler; messages whose obj is not an
 * AudioPlayEvent are ignored. State 0 shows an error toast, the activity hears whether playback is
 * running or has stopped, and the adapter's list is redrawn after each event.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.xiaomi.channel.common.audio.AudioPlayEvent;
import com.xiaomi.channel.voice.PlaybackManager;
import com.xiaomi.channel_mface.R;

class AudioPlaybackHandler extends Handler {
    final MucMsgListAdapter adapter;

    AudioPlaybackHandler(MucMsgListAdapter mucMsgListAdapter) {
        this.adapter = mucMsgListAdapter;
    }

    @Override
    public void handleMessage(Message message) {
        Object obj = message.obj;
        if (obj instanceof AudioPlayEvent) {
            AudioPlayEvent audioPlayEvent = (AudioPlayEvent) obj;
            // state 0 shows an error toast and is also treated as stopped below, together with
            // state 3.
            if (audioPlayEvent.state == 0) {
                Toast.makeText(this.adapter.activity, R.string.play_error, 0).show();
            }
            // This check runs before the stop branch, so a stop event that arrives while the
            // manager still reports playing calls onAudioPlaying and then onAudioPlayStopped.
            if (PlaybackManager.getInstance(this.adapter.activity).isPlaying()) {
                this.adapter.activity.onAudioPlaying();
            }
            if (audioPlayEvent.state == 0 || audioPlayEvent.state == 3) {
                this.adapter.activity.onAudioPlayStopped();
                if (this.adapter.isPlaying()) {
                    this.adapter.stopPlaying();
                }
            }
            this.adapter.notifyDataSetChanged();
        }
    }
}
