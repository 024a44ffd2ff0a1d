/*
 * Touch handler that hides the stamp type panel on any touch event and consumes that event.
 */
package com.xiaomi.channel.common.controls;

import android.view.MotionEvent;
import android.view.View;

class HideThirdPanelTouchListener implements View.OnTouchListener {

    final AbstractHandWriteActivity activity;

    HideThirdPanelTouchListener(AbstractHandWriteActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        this.activity.stampTypePanel.setVisibility(View.GONE);
        // Read after hiding, so undoButton always ends up unselected.
        this.activity.undoButton.setSelected(this.activity.stampTypePanel.getVisibility() == View.VISIBLE);

        return true;
    }

}
