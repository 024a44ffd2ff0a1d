/*
 * Drives press-to-talk voice recording. On a press it first checks the SD card; if the card is
 * unusable or full, it shows a toast and consumes the event without recording. Otherwise each
 * event goes to the gesture helper and is then dispatched on its masked action.
 */
package com.xiaomi.channel.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.util.MiliaoStatistic;
import com.xiaomi.channel_mface.R;

class VoiceTouchListener implements View.OnTouchListener {
    final ComposeMessageActivity activity;

    VoiceTouchListener(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if ((CommonUtils.isSdCardUnmounted()) || (CommonUtils.isSdCardReadOnly())) {
                Toast.makeText(this.activity.getApplicationContext(),
                        this.activity.getString(R.string.SDcard_tip_when_send_voice), Toast.LENGTH_SHORT)
                        .show();
                return true;
            }
            if (CommonUtils.isSdCardFull()) {
                Toast.makeText(this.activity, R.string.SDcard_tip_is_full_when_voice,
                        Toast.LENGTH_SHORT).show();
                return true;
            }
        }

        this.activity.gestureHelper.onTouchEvent(v, event);

        // Masking with 0xFF strips the pointer index, so the actions are 0 down, 1 up, 2 move and
        // 6 pointer up.
        switch (event.getAction() & 0xFF) {
            case 0:
                MiliaoStatistic.recordStatistic(activity,
                        this.activity.chatType == 8 ? 2062 : 2036);
                ComposeMessageActivity.startVoiceRecording(this.activity, this.activity);
                this.activity.recordingHintText.setText(R.string.pls_talk);
                break;
            case 1:
                // Release restores the activity's saved orientation and gives the gesture helper
                // the area under the release point.
                this.activity.setRequestedOrientation(this.activity.requestedOrientation);
                this.activity.gestureHelper.setArea(this.activity.toGestureArea(
                        (int) event.getRawX(), (int) event.getRawY()));
                break;
            case 2:
            case 6:
                ComposeMessageActivity.onRecordingTouchMove(this.activity, (int) event.getRawX(),
                        (int) event.getRawY());
        }

        // The listener consumes every event, so the view never handles these touches itself.
        return true;
    }
}
