/*
 * Touch listener for the record button. On a press it first checks the SD card and shows a toast
 * when the card is shared, missing or full. Otherwise every event goes to the recorder's
 * handleTouch, and the screen then reacts by action type. It always returns true, so the view
 * keeps receiving the rest of the gesture.
 */
package com.xiaomi.channel.ppl;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel_mface.R;

class RecordTouchListener implements View.OnTouchListener {

    final PPLCompleteInfoActivity activity;

    RecordTouchListener(PPLCompleteInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Only the press is checked, so later move and up events of a blocked gesture still reach
        // the recorder and the switch below.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (CommonUtils.isSdCardShared() || CommonUtils.isSdCardMissing()) {
                Toast.makeText(this.activity.getApplicationContext(),
                        this.activity.getString(R.string.SDcard_tip_when_send_voice),
                        0).show();
                return true;
            }

            if (CommonUtils.isSdCardFull()) {
                Toast.makeText(this.activity,
                        R.string.SDcard_tip_is_full_when_voice, 0).show();
                return true;
            }
        }
        this.activity.audioRecorder.handleTouch(view, event);

        // Masking with 0xff removes the pointer index: 0 is down, 1 is up, 2 is move and 6 is a
        // secondary pointer going up.
        switch (event.getAction() & 0xff) {
            case 0:
                activity.lockCurrentOrientation(this.activity);
                this.activity.promptText.setText(R.string.pls_talk);
                break;
            case 1:
                // The orientation locked on press is restored here. A release inside the recording
                // tag then discards the recording.
                this.activity.setRequestedOrientation(this.activity.savedOrientation);
                if (this.activity.isTouchInsideRecordingTag((int) event.getRawX(),
                        (int) event.getRawY())) {
                    this.activity.deleteRecordFile();
                }
                break;
            case 2:
            case 6:
                this.activity.updateRecordingCancelState((int) event.getRawX(),
                        (int) event.getRawY());
                break;
            default:
                break;
        }

        return true;
    }

}
