/*
 * Drives the recording screen from the main thread through three message codes. Code 1 is a
 * one-second countdown that reposts itself and stops recording at zero. Code 0 polls the volume
 * every 100 ms and feeds it to the ring display. Code 2 stops recording at once. Once the activity
 * is finishing every message is ignored, which also ends both repeating loops.
 */
package com.xiaomi.channel.common.audio;

import android.os.Handler;
import android.os.Message;

import com.xiaomi.channel.common.utils.MyLog;

class CountdownHandler extends Handler {
  final AudioRecordActivity activity;

	CountdownHandler(AudioRecordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message message) {
		if (!activity.isFinishing()) {
		  switch (message.what) {
        case 1:
          // 倒计时
          int secondsLeft = message.arg1;
          // Only the last five seconds are shown; for example, arg1 = 3 displays the text for 3,
          // then posts arg1 = 2 one second later.
          if (secondsLeft <= 5) {
            activity.ringHint.setText(activity.getString(StringIds.countdownFormat, new Object[] { secondsLeft }));
          }
          if (secondsLeft > 0) {
            Message next = obtainMessage();
            next.what = 1;
            next.arg1 = (secondsLeft - 1);
            sendMessageDelayed(next, 1000L);
          } else {
            activity.recorder.stopRecording(false);
          }
          break;

        case 0:
          // With no recorder, nothing is reposted, so polling stops for good.
          if (activity.recorder != null) {
            int volume = activity.recorder.getVolume();
            activity.audioRing.setAmplitude(volume);
            sendEmptyMessageDelayed(0, 100L);
          }
          break;

        case 2:
          activity.recorder.stopRecording(true);
          break;

        default:
          MyLog.warn("invalid message code " + message.what);
          break;
		  }
		}
	}
}
