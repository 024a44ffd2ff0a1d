/*
 * Drives the voice-recording timers of SixinComposeActivity through message codes: 3 polls the
 * recorder volume every 100 ms, 4 counts down once a second and stops the recording at zero, and 5
 * stops it at once. Messages that arrive once the activity is finishing are dropped, which also
 * ends both self-rescheduling loops.
 */
package com.xiaomi.channel.sixin;

import android.os.Handler;
import android.os.Message;

import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel_mface.R;

class CountdownHandler extends Handler {
	final SixinComposeActivity activity;

	CountdownHandler(SixinComposeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if(!this.activity.isFinishing()) {
			Message nextMsg;
			switch(msg.what) {
				case 3:
					// poll the recording volume
					if(this.activity.voiceRecorder != null) {
						int progress = this.activity.voiceRecorder.getVolume();
						this.activity.volumeView.setVolume(progress);
						this.sendEmptyMessageDelayed(3, 100L);
					}
					break;
				case 4:
					// countdown before the recording time runs out
					int left = msg.arg1;
					if(left <= 5) {
						this.activity.recordHintView.setText(this.activity.getString(R.string.time_is_up, new Object[]{Integer.valueOf(left)}));
					}

					// Example: arg1 = 2 shows the hint with 2, then posts 1 and then 0 a second
					// apart; the message carrying 0 calls stopRecording(false).
					if(left > 0) {
						nextMsg = this.obtainMessage();
						nextMsg.what = 4;
						nextMsg.arg1 = left - 1;
						this.sendMessageDelayed(nextMsg, 1000L);
					} else {
						this.activity.voiceRecorder.stopRecording(false);
					}
					break;
				case 5:
					this.activity.voiceRecorder.stopRecording(true);
					break;
				default:
					MyLog.info("invalid message code " + msg.what);
			}

		}
	}
}
