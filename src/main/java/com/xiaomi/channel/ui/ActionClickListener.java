/*
 * Opens ImageViewAndDownloadActivity's share dialog when the view is tapped.
 */
package com.xiaomi.channel.ui;

import android.view.View;

class ActionClickListener implements View.OnClickListener {
    final ImageViewAndDownloadActivity activity;

    ActionClickListener(ImageViewAndDownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showShareDialog();
    }
}
