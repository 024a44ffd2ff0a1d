/*
 * Handler that drives the recording screen with two self-reposting messages. Message 0 samples the
 * recorder volume into the ring every 100 ms, and message 1 counts down whole seconds held in
 * arg1. It ignores every message once the activity is finishing.
 */
package com.xiaomi.channel.ppl;

import android.os.Handler;
import android.os.Message;

import com.xiaomi.channel_mface.R;

class CountdownHandler extends Handler {

    final PPLCompleteInfoActivity activity;

    CountdownHandler(PPLCompleteInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (this.activity.isFinishing()) {
            return;
        }
        switch (msg.what) {
            case 0: // draw recorder ring
                // The volume loop is not reposted when the recorder is null, so it stops for good
                // until message 0 is sent again.
                if (this.activity.audioRecorder != null) {
                    int amplitude = this.activity.audioRecorder.getVolume();
                    this.activity.recorderRing.setAmplitude(amplitude);
                    sendEmptyMessageDelayed(0, 100);
                }
                return;
            case 1: // move records time
                // Example: a start value of 60 ticks once per second. The prompt shows the
                // remaining time only from 5 down to 0, and at 0 the recording is stopped, about
                // 60 seconds after the first tick.
                int countTime = msg.arg1;
                if (countTime <= 5) {
                    this.activity.promptText.setText(
                            this.activity.getString(R.string.time_is_up, countTime));
                }
                if (countTime > 0) {
                    Message m = obtainMessage();
                    m.what = 1;
                    m.arg1 = countTime - 1;
                    sendMessageDelayed(m, 1000);
                } else {
                    this.activity.audioRecorder.stopRecording(false);
                }
                return;
            default:
                return;
        }
    }
}
