/*
 * Toggles the operation area on each click. It flips the shared open flag first, then runs the
 * animations that match the new state.
 */
package com.xiaomi.channel.ui;

import android.view.View;

class WallMenuToggleListener implements android.view.View.OnClickListener {

    final WallListActivity activity;

    WallMenuToggleListener(WallListActivity wallListActivity) {
        activity = wallListActivity;
    }

    @Override
    public void onClick(View view) {
        activity.operationAreaOpen = !activity.operationAreaOpen;
        if (activity.operationAreaOpen) {
            activity.addButton.startAnimation(activity.rotateIn);
            // The views are made visible (0 is View.VISIBLE) before their enter animations start,
            // so the animations can be seen. The closing branch only animates and does not change
            // visibility.
            activity.operationAreaClose.setVisibility(0);
            activity.operationAreaClose.startAnimation(activity.alphaIn);
            activity.operationArea.setVisibility(0);
            activity.operationArea.startAnimation(activity.zoomEnter);
        } else {
            activity.addButton.startAnimation(activity.rotateOut);
            activity.operationArea.startAnimation(activity.zoomExit);
            activity.operationAreaClose.startAnimation(activity.alphaOut);
        }
    }
}
