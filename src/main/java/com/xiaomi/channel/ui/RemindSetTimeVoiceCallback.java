/*
 * Receives playback status events for the reminder screen's voice preview. It forwards each event
 * to the activity's SoundPlayLayout along with STATE_STOPPED.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.common.audio.AudioEventListener;
import com.xiaomi.channel.common.audio.AudioPlayEvent;
import com.xiaomi.channel.control.SoundPlayLayout;

class RemindSetTimeVoiceCallback implements AudioEventListener {
    final RemindSetTimeVoiceListener listener;

    RemindSetTimeVoiceCallback(RemindSetTimeVoiceListener remindSetTimeVoiceListener) {
        this.listener = remindSetTimeVoiceListener;
    }

    @Override
    public void onAudioStatus(AudioPlayEvent audioPlayEvent) {
        this.listener.activity.soundPlayLayout.updateState(audioPlayEvent, SoundPlayLayout.STATE_STOPPED);
    }
}
