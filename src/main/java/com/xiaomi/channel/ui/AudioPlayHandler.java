/*
 * Reacts to playback state events posted to the UI thread. It reports a failed play and registers
 * the proximity listener while the playback manager says audio is playing. On stop or error it
 * unregisters the listener and releases the adapter's audio, then rebinds each visible audio row
 * so its controls match the new state. Messages whose obj is not an AudioPlayEvent are ignored.
 */
package com.xiaomi.channel.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.xiaomi.channel.common.audio.AudioPlayEvent;
import com.xiaomi.channel.common.data.MediaTypeChecker;
import com.xiaomi.channel.voice.PlaybackManager;
import com.xiaomi.channel_mface.R;

class AudioPlayHandler extends Handler {
    final MessageListAdapter adapter;

    AudioPlayHandler(MessageListAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public void handleMessage(Message msg) {
        Object obj = msg.obj;
        if (!(obj instanceof AudioPlayEvent))
            return;
        AudioPlayEvent event = (AudioPlayEvent) obj;
        // State 0 is treated as a play error: it shows a toast here and also falls into the
        // release branch below.
        if (event.state == 0) {
            Toast.makeText(adapter.composeActivity, R.string.play_error, Toast.LENGTH_SHORT).show();
        }

        // Registering runs before the release check, so if an error event arrives while the
        // manager still reports playing, the listener is registered and then unregistered at once.
        if (PlaybackManager.getInstance(adapter.composeActivity).isPlaying()) {
            adapter.composeActivity.registerProximityListener();
        }
        // States 0 and 3 both end playback. Audio is released only if the adapter still reports it
        // as playing.
        if (event.state == 0 || event.state == 3) {
            adapter.composeActivity.unregisterProximityListenerIfSet();
            if (adapter.isAudioPlaying()) {
                adapter.releaseAudio();
            }
        }

        // Refresh the audio views of all visible message rows
        for (int i = 0; i < adapter.composeActivity.getListView().getChildCount(); i++) {
            View view = adapter.composeActivity.getListView().getChildAt(i);
            if (view instanceof MessageListItem) {
                MessageListItem listItem = (MessageListItem) view;
                if (listItem.getMessageItem() != null && MediaTypeChecker.isAudioType(listItem.getMessageItem().msgType)) {
                    listItem.bindAudio(listItem.getMessageItem());
                }
            }
        }
    }

}
