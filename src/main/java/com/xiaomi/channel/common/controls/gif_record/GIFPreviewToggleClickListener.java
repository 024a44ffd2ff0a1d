/*
 * Flips the preview playback direction and shows the icon for the new direction. The animation
 * runnable picks up the flag on its next step.
 */
package com.xiaomi.channel.common.controls.gif_record;

import android.view.View;

import com.xiaomi.channel.common.DrawableResources;

class GIFPreviewToggleClickListener implements View.OnClickListener {
    final GIFPreviewActivity activity;

    GIFPreviewToggleClickListener(GIFPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if(activity.dataModel.forwardOrder == false) {
            activity.dataModel.forwardOrder = true;
            activity.actionButton.setImageResource(DrawableResources.forwardOrderIcon);
        } else {
            activity.dataModel.forwardOrder = false;
            activity.actionButton.setImageResource(DrawableResources.reverseOrderIcon);
        }
    }
}
