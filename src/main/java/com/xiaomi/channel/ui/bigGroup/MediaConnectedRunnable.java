/*
 * Runs once the media connection is up. It starts group voice capture, then tells the activity the
 * call is connected and redraws its voice call views, in that order.
 */
package com.xiaomi.channel.ui.bigGroup;

import com.xiaomi.channel.util.AudioCallUtils;

class MediaConnectedRunnable implements Runnable {
    final MucComposeMessageActivity.XMOnMediaConnectionStatusListener listener;

    MediaConnectedRunnable(MucComposeMessageActivity.XMOnMediaConnectionStatusListener xMOnMediaConnectionStatusListener) {
        this.listener = xMOnMediaConnectionStatusListener;
    }

    @Override
    public void run() {
        AudioCallUtils.startGroupVoiceCapture();
        this.listener.activity.onGroupVoipConnected();
        this.listener.activity.refreshVoipViews();
    }
}
