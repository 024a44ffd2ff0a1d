/*
 * Touch handler for the hold-to-talk voice button. On a press it first checks external storage,
 * and if the card is missing, unavailable or full it shows a toast and consumes the touch.
 * Otherwise each event is passed to the recorder, moves update the recording hint, and a release
 * inside the record area deletes the recording.
 */
package com.xiaomi.channel.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.util.MiliaoStatistic;
import com.xiaomi.channel_mface.R;

class RemindVoiceTouchListener
    implements android.view.View.OnTouchListener
{

    RemindVoiceTouchListener(RemindActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Action 0 is ACTION_DOWN, and returning early here means the recorder never sees the
        // press.
        if(event.getAction() == 0)
            if(CommonUtils.isSdCardMissing() || CommonUtils.isSdCardUnavailable())
            {
                Toast.makeText(activity, activity.getString(R.string.SDcard_tip_when_send_voice), Toast.LENGTH_SHORT).show();
                return true;
            }
            else
            if(CommonUtils.isSdCardFull())
            {
                Toast.makeText(activity, R.string.SDcard_tip_is_full_when_voice, Toast.LENGTH_SHORT).show();
                return true;
            } else
            {
                MiliaoStatistic.recordEvent(activity, 2255);
            }
        activity.audioRecorder.handleTouch(v, event);
        // Masking with 0xff drops the pointer index so that multi-touch actions match these cases:
        // 1 is up, 2 is move and 6 is pointer-up.
        switch(event.getAction() & 0xff)
        {
        case 2:
        case 6:
            activity.updateRecordingHint((int)event.getRawX(), (int)event.getRawY());
            // fall through

        case 3:
        case 4:
        case 5:
        default:
            return true;

        case 0:
            activity.recordHintText.setText(R.string.pls_talk);
            return true;

        case 1:
            break;
        }
        if(activity.isInsideRecordArea((int)event.getRawX(), (int)event.getRawY()))
            activity.deleteRecording();
        return true;
    }

    final RemindActivity activity;
}
