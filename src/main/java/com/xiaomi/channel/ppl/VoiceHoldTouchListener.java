/*
 * Handles touches on the hold-to-talk view as a recording gesture. A press is refused with a toast
 * when the SD card is missing, shared or full. Otherwise each event is passed to the voice session
 * first. The press locks orientation and sets the talk hint, and moves or a second finger lifting
 * refresh the cancel hint. The final lift restores orientation and stops recording, cancelling it
 * when the finger is in the cancel area.
 */
package com.xiaomi.channel.ppl;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel_mface.R;

final class VoiceHoldTouchListener implements View.OnTouchListener {

    private final PPLComposeActivity activity;

    VoiceHoldTouchListener(PPLComposeActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean consumed = false;
        // The storage check runs only on the press, so later events of a started recording are
        // never blocked.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (CommonUtils.isSdCardMissing() || CommonUtils.isSdCardShared()) {
                Toast.makeText(activity.getApplicationContext(),
                        activity.getString(R.string.SDcard_tip_when_send_voice),
                        Toast.LENGTH_SHORT).show();
                // Returning here without passing the press on means the session never sees this
                // gesture start.
                consumed = true;
            } else if (CommonUtils.isSdCardFull()) {
                Toast.makeText(activity, R.string.SDcard_tip_is_full_when_voice,
                        Toast.LENGTH_SHORT).show();
                consumed = true;
            }
        }
        if (consumed) {
            return consumed;
        }
        activity.voiceSession.handleTouch(view, event);
        // ACTION_MASK removes the pointer index, so a second finger's release is matched as
        // ACTION_POINTER_UP.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                PPLComposeActivity.lockOrientation(activity, activity);
                activity.recordHintText.setText(R.string.pls_talk);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_POINTER_UP:
                PPLComposeActivity.updateCancelHint(activity, (int) event.getRawX(), (int) event.getRawY());
                break;
            case MotionEvent.ACTION_UP:
                // Brings back originalOrientation, releasing the lock set on the press.
                activity.setRequestedOrientation(activity.originalOrientation);
                // Screen-relative raw coordinates keep tracking the finger even when it has moved
                // off the view.
                activity.voiceSession.stopRecording(
                        activity.isInCancelArea((int) event.getRawX(), (int) event.getRawY()));
                break;
            default:
                break;
        }

        // Claiming every event keeps the remaining events of the gesture coming to this listener.
        return true;
    }

}
