/*
 * Message handler for RemindActivity's recording screen. Message 0 polls the recorder volume every
 * 100 ms to drive the ring. Message 1 is a once-a-second countdown that shows the time_is_up hint
 * from 5 seconds down and stops recording with false at 0. Message 2 stops recording with true,
 * and 3 is ignored.
 */
package com.xiaomi.channel.ui;

import android.os.Handler;
import android.os.Message;

import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel_mface.R;

class RemindHandler extends Handler
{

    RemindHandler(RemindActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg)
    {
        // Drops every message once the activity is finishing, which also ends the 0 and 1 loops
        // because nothing is reposted.
        if(activity.isFinishing())
            return;
        int code = msg.what;
        switch(code)
        {
        default:
            MyLog.warn((new StringBuilder()).append("invalid message code ").append(code).toString());
            break;

        case 0:
            if(activity.audioRecorder != null)
            {
                int level = activity.audioRecorder.getVolume();
                activity.recorderRing.setAmplitude(level);
                // The repost keeps polling until audioRecorder is null or the messages are
                // removed.
                sendEmptyMessageDelayed(0, 100L);
            }
            break;

        case 1:
            int secondLeft = msg.arg1;
            if(secondLeft <= 5)
                activity.recordHintText.setText(activity.getString(R.string.time_is_up, new Object[] {
                    Integer.valueOf(secondLeft)
                }));
            // Starting from 60, each tick posts the next with arg1 one lower, so after 60 ticks
            // arg1 reaches 0 and recording stops.
            if(secondLeft > 0)
            {
                Message nextTick = obtainMessage();
                nextTick.what = 1;
                nextTick.arg1 = secondLeft - 1;
                sendMessageDelayed(nextTick, 1000L);
            } else
            {
                activity.audioRecorder.stopRecording(false);
            }
            break;

        case 2:
            activity.audioRecorder.stopRecording(true);
            break;

        case 3:
            break;
        }
    }

    final RemindActivity activity;
}
