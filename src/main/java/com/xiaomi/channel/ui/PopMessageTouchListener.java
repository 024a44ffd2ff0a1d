/*
 * Handles touches on the hold-to-talk view. Events go to the recorder. A press also locks the
 * orientation, a release restores the saved orientation and sets skipSend, and moves update the
 * recording hint. Returning true keeps the whole gesture on this view.
 */
package com.xiaomi.channel.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel_mface.R;

class PopMessageTouchListener implements View.OnTouchListener {
    final PopMessageActivity activity;

    PopMessageTouchListener(PopMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // A press is refused with a toast when the SD card is unmounted or full. Returning true
        // consumes it before it reaches the recorder.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (CommonUtils.isSdCardUnmounted()) {
                Toast.makeText(activity, R.string.sdcard_unmounted_download_disabled, Toast.LENGTH_SHORT).show();
                return true;
            }
            if (CommonUtils.isSdCardFull()) {
                Toast.makeText(activity, R.string.sdcard_is_full, Toast.LENGTH_SHORT).show();
                return true;
            }
        }

        activity.audioRecorder.handleTouch(view, event);

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                activity.skipSend = false;
                activity.lockCurrentOrientation(activity);
                activity.sayStatusText.setText(R.string.pls_talk);
                break;
            case MotionEvent.ACTION_UP:
                activity.setRequestedOrientation(activity.savedOrientation);
                // skipSend becomes true when the release's raw screen position lies in the cancel
                // area.
                activity.skipSend = activity.isInCancelArea((int) event.getRawX(), (int) event.getRawY());
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_POINTER_UP:
                activity.updateRecordingHint((int) event.getRawX(), (int) event.getRawY());
                break;
            default:
                break;
        }
        return true;
    }
}
