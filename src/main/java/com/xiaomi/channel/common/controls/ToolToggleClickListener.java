/*
 * Click handler that toggles the stamp panel after pointing the color pager at the adapter for the
 * current mode, then closes the brush and stamp type panels so at most the stamp panel stays open.
 */
package com.xiaomi.channel.common.controls;

import android.view.View;

import com.xiaomi.channel.common.DrawableResources;

class ToolToggleClickListener implements View.OnClickListener {

    final AbstractHandWriteActivity activity;

    ToolToggleClickListener(AbstractHandWriteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Mode 1 also sets graffiti mode 0 on the view, the opposite of the eraser handler's mode
        // 1, and an opening panel shows the graffiti options row; other modes use gestColorAdapter
        // and hide that row.
        if (1 == this.activity.currentMode) { // Graffiti mode
            // The adapter is replaced on every click, including a click that closes the panel.
            this.activity.graffitiColorPager.setAdapter(this.activity.graffitiColorAdapter);
            this.activity.stampSizeRow.setBackgroundResource(DrawableResources.tool_row_background);
            this.activity.graffitiMode = 0;
            this.activity.graffitiView.setMode(this.activity.graffitiMode);

            if (this.activity.stampPanel.getVisibility() == View.VISIBLE) {
                this.activity.stampPanel.setVisibility(View.GONE);
            } else {
                this.activity.stampPanel.setVisibility(View.VISIBLE);
                this.activity.graffitiOptionsRow.setVisibility(View.VISIBLE);
            }
        } else {
            this.activity.graffitiColorPager.setAdapter(this.activity.gestColorAdapter);
            this.activity.stampSizeRow.setBackgroundResource(DrawableResources.tool_row_background);

            if (this.activity.stampPanel.getVisibility() == View.VISIBLE) {
                this.activity.stampPanel.setVisibility(android.view.View.GONE);
            } else {
                this.activity.stampPanel.setVisibility(android.view.View.VISIBLE);
                this.activity.graffitiOptionsRow.setVisibility(View.GONE);
            }
        }

        this.activity.brushPanel.setVisibility(View.GONE);
        this.activity.stampTypePanel.setVisibility(View.GONE);

        this.activity.updateButtonStates();
    }

}
