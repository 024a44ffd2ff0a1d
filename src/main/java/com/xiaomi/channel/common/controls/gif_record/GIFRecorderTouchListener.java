/*
 * Makes recording press-and-hold: a press starts it and a release pauses it.
 */
package com.xiaomi.channel.common.controls.gif_record;

import android.view.MotionEvent;
import android.view.View;

class GIFRecorderTouchListener implements View.OnTouchListener {
    final XMGIFRecorderActivity activity;

    GIFRecorderTouchListener(XMGIFRecorderActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Other actions, such as move or cancel, are ignored.
        if(event.getAction() == MotionEvent.ACTION_UP) {
            activity.pauseRecording();
        } else if(event.getAction() == MotionEvent.ACTION_DOWN) {
            activity.startRecording();
        }

        // Returning true consumes the press, which Android requires for this view to receive the
        // later release.
        return true;
    }
}
