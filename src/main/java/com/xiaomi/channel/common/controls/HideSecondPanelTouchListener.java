/*
 * Touch handler that hides the brush panel on any touch event and consumes that event.
 */
package com.xiaomi.channel.common.controls;

import android.view.MotionEvent;
import android.view.View;

class HideSecondPanelTouchListener implements View.OnTouchListener {

    final AbstractHandWriteActivity activity;

    HideSecondPanelTouchListener(AbstractHandWriteActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        this.activity.brushPanel.setVisibility(View.GONE);
        // Read after hiding, so the toggle button always ends up unselected.
        this.activity.toggleBrushPanelButton.setSelected(this.activity.brushPanel.getVisibility() == View.VISIBLE);

        return true;
    }

}
