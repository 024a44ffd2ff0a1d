/*
 * Redraws the wall list on every audio playback event by telling the activity's adapter that its
 * data changed, so the views showing playback state are rebuilt.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.common.audio.AudioEventListener;
import com.xiaomi.channel.common.audio.AudioPlayEvent;

class WallAudioListener implements AudioEventListener {

    final WallListActivity activity;

    WallAudioListener(WallListActivity wallListActivity) {
        activity = wallListActivity;
    }

    @Override
    public void onAudioStatus(AudioPlayEvent event) {
        activity.wallAdapter.notifyDataSetChanged();
    }
}
