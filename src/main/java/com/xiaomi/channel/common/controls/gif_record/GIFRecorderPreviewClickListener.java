/*
 * Opens the preview when tapped, however many frames have been produced so far, and logs that it
 * was done by hand.
 */
package com.xiaomi.channel.common.controls.gif_record;

import android.view.View;

import com.xiaomi.channel.common.utils.MyLog;

class GIFRecorderPreviewClickListener implements View.OnClickListener {
    final XMGIFRecorderActivity activity;

    GIFRecorderPreviewClickListener(XMGIFRecorderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        MyLog.info("GIF: go to preview activity manually.");
        activity.openPreview();
    }
}
