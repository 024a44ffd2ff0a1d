/*
 * Receives play-state messages for a ScaleableAudioPlayLayout. Each message's obj must be an
 * AudioPlayEvent, which is applied to the layout before its progress bar is asked to redraw.
 */
package com.xiaomi.channel.ui;

import android.os.Handler;
import android.os.Message;

import com.xiaomi.channel.common.audio.AudioPlayEvent;

class AudioPlayUpdateHandler extends Handler {
    final ScaleableAudioPlayLayout layout;
    
    AudioPlayUpdateHandler(ScaleableAudioPlayLayout layout) {
        this.layout = layout;
    }

    @Override
    public void handleMessage(Message msg) {
        this.layout.updatePlayState((AudioPlayEvent)msg.obj);
        this.layout.progressBar.invalidate();
    }
}
