/*
 * Click handler that toggles the brush panel after pointing the stamp pager at the adapter for the
 * current mode, then closes the stamp and stamp type panels so at most the brush panel stays open.
 */
package com.xiaomi.channel.common.controls;

import android.view.View;

import com.xiaomi.channel.common.DrawableResources;

class KeyboardToggleClickListener implements View.OnClickListener {

    final AbstractHandWriteActivity activity;

    KeyboardToggleClickListener(AbstractHandWriteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // In mode 1 the pager gets stampAdapter and an opening panel shows the gesture options
        // row; in any other mode it gets stampBackgroundAdapter and the row is hidden.
        if (1 == this.activity.currentMode) {
            this.activity.stampPager.setAdapter(this.activity.stampAdapter);
            this.activity.stampColorRow.setBackgroundResource(DrawableResources.tool_row_background);
            if (this.activity.brushPanel.getVisibility() == android.view.View.VISIBLE) {
                this.activity.brushPanel.setVisibility(android.view.View.GONE);
            } else {
                this.activity.brushPanel.setVisibility(android.view.View.VISIBLE);
                this.activity.gestureOptionsRow.setVisibility(android.view.View.VISIBLE);
            }
        } else {
            this.activity.stampPager.setAdapter(this.activity.stampBackgroundAdapter);
            this.activity.stampColorRow.setBackgroundResource(DrawableResources.tool_row_background);

            if (this.activity.brushPanel.getVisibility() == android.view.View.VISIBLE) {
                this.activity.brushPanel.setVisibility(android.view.View.GONE);
            } else {
                this.activity.brushPanel.setVisibility(android.view.View.VISIBLE);
                this.activity.gestureOptionsRow.setVisibility(android.view.View.GONE);
            }
        }

        this.activity.stampPanel.setVisibility(android.view.View.GONE);
        this.activity.stampTypePanel.setVisibility(android.view.View.GONE);

        // Runs last so the button states see the final panel visibility.
        this.activity.updateButtonStates();
    }

}
