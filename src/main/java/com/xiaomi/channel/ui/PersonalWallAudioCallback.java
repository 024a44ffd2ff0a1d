/*
 * Audio event listener that refreshes the personal wall adapter on every playback status event and
 * ignores the event's contents.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.common.audio.AudioEventListener;
import com.xiaomi.channel.common.audio.AudioPlayEvent;

class PersonalWallAudioCallback implements AudioEventListener {
    final PersonalWallListActivity activity;

    PersonalWallAudioCallback(PersonalWallListActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onAudioStatus(AudioPlayEvent event) {
        activity.adapter.notifyDataSetChanged();
        
    }
    
}
