package com.xiaomi.channel.ui;

import android.media.MediaPlayer;

/**
 * Listener to start ringtone player and start vibration.
 */
class MediaPreparedStartListener implements MediaPlayer.OnPreparedListener {
    final AudioCallActivity activity;
    /**
     * Constructor with outer class AudioCallActivity instance.
     * @param activity The outer class AudioCallActivity instance.
     */
    MediaPreparedStartListener(AudioCallActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback and vibration start together, only once the ringtone player is prepared.
        activity.ringtonePlayer.start();
        activity.startVibration();
    }
}
