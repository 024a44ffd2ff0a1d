/*
 * Receives audio focus changes for the call screen; it keeps a reference to the call activity, but
 * the callback does nothing with it or the change.
 */
package com.xiaomi.channel.ui;

import android.media.AudioManager;

class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

    final AudioCallActivity activity;

    AudioFocusListener(AudioCallActivity callActivity) {
        activity = callActivity;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
    }
}
