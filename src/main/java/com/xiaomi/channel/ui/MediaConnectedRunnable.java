/*
 * Starts group voice capture, then refreshes the compose activity's VoIP views and calls its
 * onGroupVoipStarted. The activity is reached through the listener's activity field.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.util.AudioCallUtils;

class MediaConnectedRunnable implements Runnable {

    final ComposeMessageActivity$XMOnMediaConnectionStatusListener listener;

    MediaConnectedRunnable(ComposeMessageActivity$XMOnMediaConnectionStatusListener parama) {
        this.listener = parama;
    }

    @Override
    public void run() {
        AudioCallUtils.startGroupVoiceCapture();
        listener.activity.updateVoipViews();
        listener.activity.onGroupVoipStarted();
    }
}
