/*
 * Runs timed UI work for ComposeMessageActivity. It drives a self-reposting volume poll for the
 * recording ring, a one-second countdown that ends recording, a switch that starts recording, and
 * a buddy info refresh. Nothing runs once the activity is finishing, which also ends both
 * repeating loops.
 */
package com.xiaomi.channel.ui;

import android.os.Handler;
import android.os.Message;

import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel_mface.R;

class ComposeMessageHandler extends Handler {
	final ComposeMessageActivity activity;
	
	ComposeMessageHandler(ComposeMessageActivity $activity) {
		activity = $activity;
	}
	
    @Override
    public void handleMessage(Message msg) {
    	
        if (activity.isFinishing()) {
            return;
        }
        
        switch (msg.what) {
        case 3: // record volume
            // Without a recorder the poll ends here and is not posted again.
            if (activity.audioRecorder == null) {
                return;
            }
            int level = activity.audioRecorder.getVolume();
            activity.audioRecorderRing.setAmplitude(level);
            // Posts itself again every 100 ms, so the ring updates about ten times a second while
            // the recorder exists.
            sendEmptyMessageDelayed(3, 100);
            break;

        case 1: // UI refresh
            ComposeMessageActivity.refreshBuddyInfo(activity, false);
            break;
        case 4: // recording countdown, one tick per second
            int leftSeconds = msg.arg1;
            // The hint appears only for the last five seconds. For example, arg1 = 5 shows 5 and
            // queues 4 a second later, down to 0, which stops recording.
            if(leftSeconds <= 5) {
                activity.recordingHintText.setText(activity.getString(R.string.time_is_up, leftSeconds));
            }
            if (leftSeconds > 0) {
                Message timerMessage = this.obtainMessage();
                timerMessage.what = 4;
                timerMessage.arg1 = leftSeconds - 1;
                this.sendMessageDelayed(timerMessage, 1000);
            } else {
                activity.audioRecorder.setRecording(false);
            }
            break;
        case 5: // recording started
            activity.audioRecorder.setRecording(true);
            break;

        default:
            MyLog.info("invalid message code " + msg.what);
            break;
        }
    }
}
