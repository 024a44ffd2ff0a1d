/*
 * Runs the recording screen's timed work on the activity's handler. Message 2 is a countdown that
 * reschedules itself every second, message 4 polls the recorder volume every 100 ms for the ring,
 * and message 3 stops recording. Messages that arrive once the activity is finishing are dropped.
 */
package com.xiaomi.channel.ui;

import android.os.Handler;
import android.os.Message;

import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel_mface.R;

class PopMessageHandler extends Handler {
    final PopMessageActivity activity;

    PopMessageHandler(PopMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (activity.isFinishing()) {
            return;
        }

        switch (msg.what) {
            case 2:
                final int delay = 1000;
                int left = msg.arg1;
                // Starting from 60, as the talk callback sends, the text shows only 5 down to 0.
                // At 0 no further tick is queued and recording stops.
                if (left <= 5) {
                    activity.sayStatusText.setText(activity.getString(R.string.time_is_up, left));
                }
                if (left > 0) {
                    Message newMsg = obtainMessage();
                    newMsg.what = 2;
                    newMsg.arg1 = left - 1;
                    sendMessageDelayed(newMsg, delay);
                } else {
                    activity.audioRecorder.stopRecording(false);
                }
                break;
            case 4:
                if (activity.audioRecorder != null) {
                    int value = activity.audioRecorder.getVolume();
                    activity.recorderRing.setAmplitude(value);
                    sendEmptyMessageDelayed(4, 100);
                }
                break;
            case 3:
                activity.audioRecorder.stopRecording(true);
                break;
            default:
                MyLog.info("invalid message code " + msg.what);
        }
    }
}
