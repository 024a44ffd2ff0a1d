package com.xiaomi.channel.ui;

import android.media.MediaPlayer;

/**
 * Listener to set looping and start dial player.
 */
class LoopingMediaPreparedListener implements MediaPlayer.OnPreparedListener {
    final AudioCallActivity activity;

    /**
     * Constructor with activity as argument.
     * @param activity The outer class AudioCallActivity instance.
     */
    LoopingMediaPreparedListener(AudioCallActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onPrepared(MediaPlayer mp) {
        // Looping must be set before start so the dial tone repeats until stopped.
        activity.dialPlayer.setLooping(true);
        activity.dialPlayer.start();
    }
}
