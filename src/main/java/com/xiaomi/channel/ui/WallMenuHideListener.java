/*
 * Closes the operation area using animations only. It clears the shared open flag, rotates the add
 * button back and starts the exit and fade-out animations, without changing any view's visibility
 * here.
 */
package com.xiaomi.channel.ui;

import android.view.View;

class WallMenuHideListener implements android.view.View.OnClickListener {

    final WallListActivity activity;

    WallMenuHideListener(WallListActivity wallListActivity) {
        activity = wallListActivity;
    }

    @Override
    public void onClick(View view) {
        activity.operationAreaOpen = false;
        activity.addButton.startAnimation(activity.rotateOut);
        activity.operationArea.startAnimation(activity.zoomExit);
        activity.operationAreaClose.startAnimation(activity.alphaOut);
    }
}
