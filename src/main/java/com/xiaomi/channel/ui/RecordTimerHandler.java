/*
 * Drives timed work on the audio record screen by message code. Code 0 refreshes the volume ring,
 * 1 counts down seconds, 2 stops recording with true, and 3 is accepted and ignored; any other
 * code is logged. Codes 0 and 1 reschedule themselves. Once the activity is finishing every
 * message is dropped, which ends both loops.
 */
package com.xiaomi.channel.ui;

import android.os.Handler;
import android.os.Message;

import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel_mface.R;

class RecordTimerHandler extends Handler {
    final AudioRecordActivity activity;

    RecordTimerHandler(AudioRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (activity.isFinishing()) {
            return;
        }
        int what = msg.what;
        switch (what) {
        default:
            MyLog.error((new StringBuilder())
                    .append("invalid message code ")
                    .append(what)
                    .toString());
            return;

        case 3:
            break;

        case 2:
            activity.recorder.stopRecording(true);
            break;

        case 0:
            // refresh the volume ring every 100 ms while recording
            if (activity.recorder != null) {
                int vol = activity.recorder.getVolume();
                activity.recorderRing.setAmplitude(vol);
                // The loop stops once recorder is null, because no further message is posted.
                sendEmptyMessageDelayed(0, 100L);
            }
            break;

        case 1:
            // countdown in seconds; the last five are shown to the user
            int seconds = msg.arg1;
            // From an arg1 of 60 the hint is left alone until 5, then shows 5, 4, down to 0. At 0
            // no new message is posted and recording stops with false, about 60 seconds after the
            // first message.
            if (seconds <= 5) {
                activity.hintText.setText(activity.getString(
                        R.string.time_is_up, Integer.valueOf(seconds)));
            }
            if (seconds > 0) {
                Message m = obtainMessage();
                m.what = 1;
                m.arg1 = seconds - 1;
                sendMessageDelayed(m, 1000L);

            } else {
                activity.recorder.stopRecording(false);
            }
            break;
        }
    }
}
