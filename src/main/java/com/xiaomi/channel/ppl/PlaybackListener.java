/*
 * Forwards each audio status event to the activity's audioPlayLayout through updateState, with
 * STATE_STOPPED as the second argument. It reaches the activity through its parent click listener.
 */
package com.xiaomi.channel.ppl;

import com.xiaomi.channel.common.audio.AudioEventListener;
import com.xiaomi.channel.common.audio.AudioPlayEvent;
import com.xiaomi.channel.control.SoundPlayLayout;

class PlaybackListener implements AudioEventListener {

    final PlayClickListener click;

    PlaybackListener(PlayClickListener parent) {
        click = parent;
    }

    @Override
    public void onAudioStatus(AudioPlayEvent event) {
        this.click.activity.audioPlayLayout.updateState(event, SoundPlayLayout.STATE_STOPPED);
    }
}
