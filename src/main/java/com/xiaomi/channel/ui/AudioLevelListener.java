/*
 * Receives level arrays from the media library for the call screen; the callback discards them and
 * changes no state.
 */
package com.xiaomi.channel.ui;

class AudioLevelListener implements com.duowan.mobile.xiaomi.media.IntArrayListener {

    final AudioCallActivity activity;

    AudioLevelListener(AudioCallActivity callActivity) {
        activity = callActivity;
    }

    @Override
    public void onIntArray(int levels[]) {
    }
}
