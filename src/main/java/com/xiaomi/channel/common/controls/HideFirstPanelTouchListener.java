/*
 * Touch handler that hides the stamp panel on any touch event and consumes that event.
 */
package com.xiaomi.channel.common.controls;

import android.view.MotionEvent;
import android.view.View;

class HideFirstPanelTouchListener implements View.OnTouchListener {

    final AbstractHandWriteActivity activity;

    HideFirstPanelTouchListener(AbstractHandWriteActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        this.activity.stampPanel.setVisibility(View.GONE);
        // Read after hiding, so the toggle button always ends up unselected.
        this.activity.toggleStampPanelButton.setSelected(this.activity.stampPanel.getVisibility() == View.VISIBLE);

        return true;
    }

}
