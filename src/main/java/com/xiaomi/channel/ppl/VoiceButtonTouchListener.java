/*
 * Turns touches on the voice button into a recording gesture. On a press it refuses with a toast
 * if the SD card is missing, shared or full. Otherwise each event goes to the voice session. A
 * press locks orientation and shows the talk hint, and moves update the cancel hint. Lifting the
 * finger restores orientation and stops recording, cancelling it when the finger is in the cancel
 * area.
 */
package com.xiaomi.channel.ppl;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel_mface.R;

final class VoiceButtonTouchListener implements View.OnTouchListener {

    private final PPLComposeActivity activity;

    VoiceButtonTouchListener(PPLComposeActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean consumed = false;
        // Only the press is checked for storage, so the events of a recording already under way
        // are never blocked.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (CommonUtils.isSdCardMissing() || CommonUtils.isSdCardShared()) {
                Toast.makeText(activity.getApplicationContext(),
                        activity.getString(R.string.SDcard_tip_when_send_voice),
                        Toast.LENGTH_SHORT).show();
                // Returning without passing the press on means the session never sees this gesture
                // start.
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
        // Masking with ACTION_MASK strips the pointer index, so a second finger's release matches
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
                // Restores originalOrientation, undoing the lock taken on the press.
                activity.setRequestedOrientation(activity.originalOrientation);
                // Raw coordinates are relative to the screen, so the finger is still tracked after
                // it leaves the button.
                activity.voiceSession.stopRecording(
                        activity.isInCancelArea((int) event.getRawX(), (int) event.getRawY()));
                break;
            default:
                break;
        }

        // Returning true claims every event, which keeps the rest of the gesture coming to this
        // listener.
        return true;
    }

}
