/*
 * Handles playback status for the reminder screen. For an AudioPlayEvent, state 0 shows a
 * play-error toast, and the event then goes to the sound layout with STATE_PLAYING. Every message
 * is logged, whatever its payload.
 */
package com.xiaomi.channel.ui;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.xiaomi.channel.common.audio.AudioPlayEvent;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.control.SoundPlayLayout;
import com.xiaomi.channel_mface.R;

class PopRemindHandler extends Handler {
    final PopRemindActivity activity;

    PopRemindHandler(PopRemindActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        Object status = msg.obj;
        if (status instanceof AudioPlayEvent) {
            AudioPlayEvent data = (AudioPlayEvent) status;
            if (data.state == 0) {
                Toast.makeText(activity, R.string.play_error, Toast.LENGTH_SHORT).show();
            }
            activity.soundPlayLayout.updateState(data, SoundPlayLayout.STATE_PLAYING);
        }
        MyLog.info("the player status is " + status + ", " + this);
    }
}
