/*
 * Routes touches on the record button to the activity's recorder and updates the screen. A press
 * sets the talk hint, moves update the cancel state from the raw screen position, and a release
 * inside the recording view deletes the recorded file.
 */
package com.xiaomi.channel.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel_mface.R;

class RecordTouchListener implements View.OnTouchListener {
    final AudioRecordActivity activity;

    RecordTouchListener(AudioRecordActivity audiorecordactivity) {
        activity = audiorecordactivity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionevent) {
        if (motionevent.getAction() == MotionEvent.ACTION_DOWN){
            // A press is refused when the SD card is unavailable, shared or full. A toast is shown
            // and the event is consumed without reaching the recorder, so recording never starts.
            if (CommonUtils.isSdCardUnavailable()
                    || CommonUtils.isSdCardShared()) {
                Toast.makeText(
                        activity,
                        activity.getString(R.string.SDcard_tip_when_send_voice),
                        Toast.LENGTH_SHORT).show();
                return true;
            }
            
            if (CommonUtils.isSdCardFull()) {
                Toast.makeText(activity,
                        R.string.SDcard_tip_is_full_when_voice,
                        Toast.LENGTH_SHORT).show();
                return true;
            }
        }
        activity.recorder.handleTouch(view, motionevent);
        // Masking with 0xff keeps only the action and drops the pointer-index bits.
        switch (motionevent.getAction() & 0xff) {
        case MotionEvent.ACTION_DOWN:
            activity.hintText.setText(R.string.pls_talk);
            break;

        case MotionEvent.ACTION_MOVE:
        // Action 6 is MotionEvent.ACTION_POINTER_UP, and it is handled like a move.
        case 6:
            int x = (int) motionevent.getRawX();
            int y = (int) motionevent.getRawY();
            activity.updateCancelState(x, y);
            break;

        case MotionEvent.ACTION_UP:
            int stopX = (int) motionevent.getRawX();
            int stopY = (int) motionevent.getRawY();
            if (activity.isPointInRecordingView(stopX, stopY)) {
                activity.deleteRecordFile();
            }
            break;

        default:
            break;
        }
        // Always consuming the event keeps the rest of the gesture coming to this listener.
        return true;
    }
}
