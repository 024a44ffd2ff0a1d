/*
 * Stops touches on the view it is attached to from going any further.
 */
package com.xiaomi.channel.common.controls;

import android.view.MotionEvent;
import android.view.View;

/**
 * Consumes every touch so it does not reach views underneath.
 */
class StampTypeConsumeTouchListener implements View.OnTouchListener {

    final AbstractHandWriteActivity activity;

    StampTypeConsumeTouchListener(AbstractHandWriteActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every event, including the down, so the view's own click and
        // long-click handling never run.
        return true;
    }

}
