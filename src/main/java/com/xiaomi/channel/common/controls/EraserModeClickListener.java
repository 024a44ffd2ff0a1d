/*
 * Click handler that puts the graffiti view in mode 1 and toggles the stamp type panel, closing
 * the other two panels when it opens, then updates the three tool buttons.
 */
package com.xiaomi.channel.common.controls;

import android.view.View;

class EraserModeClickListener implements View.OnClickListener {

    final AbstractHandWriteActivity activity;

    EraserModeClickListener(AbstractHandWriteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.graffitiMode = 1;
        this.activity.graffitiView.setMode(this.activity.graffitiMode);

        if (this.activity.stampTypePanel.getVisibility() == View.VISIBLE) {
            this.activity.stampTypePanel.setVisibility(View.GONE);
        } else {
            this.activity.stampTypePanel.setVisibility(android.view.View.VISIBLE);

            this.activity.stampPanel.setVisibility(View.GONE);
            this.activity.brushPanel.setVisibility(View.GONE);
        }
        // Exactly one of the three buttons is selected when stampSizeIndex is 0, 1 or 2; any other
        // value leaves all three unselected.
        this.activity.graffitiButton.setSelected(this.activity.stampSizeIndex == 0);
        this.activity.stampModeButton.setSelected(this.activity.stampSizeIndex == 1);
        this.activity.gestureButton.setSelected(this.activity.stampSizeIndex == 2);
        this.activity.updateButtonStates();
    }

}
