/*
 * Closes the image viewer on click without setting a result, so the caller gets whatever result
 * was last set.
 */
package com.xiaomi.channel.ui;

import android.view.View;

class CloseImageClickListener implements View.OnClickListener {
    final ImageViewAndDownloadActivity activity;

    CloseImageClickListener(ImageViewAndDownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
