/*
 * Receives audio events and passes each one, whatever its type, to the activity's playLayout
 * together with the stopped state.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.common.audio.AudioEventListener;
import com.xiaomi.channel.common.audio.AudioPlayEvent;
import com.xiaomi.channel.control.SoundPlayLayout;

class RecordFinishCallback implements AudioEventListener {
    final RecordButtonClickListener owner;

    RecordFinishCallback(RecordButtonClickListener listener) {
        owner = listener;
    }

    @Override
    public void onAudioStatus(AudioPlayEvent event) {
        owner.activity.playLayout.updateState(event,
                SoundPlayLayout.STATE_STOPPED);
    }
}
