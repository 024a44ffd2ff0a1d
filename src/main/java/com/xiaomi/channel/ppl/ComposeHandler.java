/*
 * Main-thread handler that drives PPLComposeActivity's recording UI by message code: 3 refreshes
 * the volume meter every 100 ms while a voice session exists, 4 runs a once-per-second countdown
 * carried in arg1, 5 stops recording, and 101 reports the buddy's talking timeout. Every message
 * is dropped once the activity is finishing.
 */
package com.xiaomi.channel.ppl;

import android.os.Handler;
import android.os.Message;

import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel_mface.R;

class ComposeHandler extends Handler {
    final PPLComposeActivity activity;

    ComposeHandler(PPLComposeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (!activity.isFinishing()) {

                switch (msg.what) {
                case 3:
                    if (activity.voiceSession != null) {
                        int amp = activity.voiceSession.getVolume();
                        activity.volumeView.setVolume(amp);
                        // The message re-posts itself, so polling stops only when voiceSession is
                        // null or when ComposeVoiceCallSession.onRecordStop removes code 3.
                        this.sendEmptyMessageDelayed(3, 100);
                    }
                    break;

                case 5:
                    activity.voiceSession.stopRecording(true);
                    break;

                case 4:

                    int second = msg.arg1;
                    // The hint appears only in the last five seconds; starting from arg1 60 it
                    // shows at 5, 4 and so on down to 0, and reaching 0 stops the recording
                    // without cancelling it.
                    if (second <= 5) {
                        activity.recordHintText.setText(activity.getString(R.string.time_is_up, second));
                    }
                    if (second > 0) { // xx:00还能继续说
                        Message countDownMsg = this.obtainMessage();
                        countDownMsg.what = 4;
                        second--;
                        countDownMsg.arg1 = second;
                        this.sendMessageDelayed(countDownMsg, 1000);
                    } else {
                        // 停止说话
                        activity.voiceSession.stopRecording(false);
                    }
                    break;

                case 101:
                    activity.onTalkingTimeout();
                    break;

                default:
                    MyLog.info("invalid message code " + msg.what);
                    break;
            }
        }
    }
}
