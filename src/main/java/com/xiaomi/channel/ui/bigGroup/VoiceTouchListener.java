/*
 * Drives push-to-talk recording from touches on the voice button. A press is refused with a toast
 * when the SD card is missing, shared or full. Otherwise every event goes to the voice recorder,
 * and the activity's orientation and hint are updated around it.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel_mface.R;

class VoiceTouchListener implements View.OnTouchListener {

    VoiceTouchListener(final MucComposeMessageActivity owner){
        activity = owner;
    }

    final MucComposeMessageActivity activity;

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        // When the check fails, returning true before handleTouch means the recorder never sees
        // the press.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (CommonUtils.isSdCardMissing()
                    || CommonUtils.isSdCardShared()) {
                Toast.makeText(activity.getApplicationContext(),
                        activity.getString(R.string.SDcard_tip_when_send_voice),
                        Toast.LENGTH_SHORT).show();
                return true;
            } else if (CommonUtils.isSdCardFull()) {
                Toast.makeText(activity,
                        R.string.SDcard_tip_is_full_when_voice,
                        Toast.LENGTH_SHORT).show();
                return true;
            }
        }
        activity.voiceRecorder.handleTouch(v, event);

        // Masking the action lets pointer events match their base action codes.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Orientation is locked when the press starts and restored from savedOrientation
                // on release.
                activity.lockOrientation(activity);
                activity.recordingHintView.setText(R.string.pls_talk);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_POINTER_UP:
                activity.onVoiceTouchMove((int) event.getRawX(), (int) event.getRawY());
                break;
            case MotionEvent.ACTION_UP:
                activity.setRequestedOrientation(activity.savedOrientation);
                // The recorder is told whether the finger was lifted inside the cancel area.
                activity.voiceRecorder.finishRecording(activity.isInCancelArea((int) event.getRawX(), (int) event.getRawY()));
                break;
            default:
                break;
        }
        // Every event is consumed.
        return true;
    }
}
