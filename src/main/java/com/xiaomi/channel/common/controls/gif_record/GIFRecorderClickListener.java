/*
 * Sends a tap to the activity's switchCamera, with no release or reopen.
 */
package com.xiaomi.channel.common.controls.gif_record;

import android.view.View;

class GIFRecorderClickListener implements View.OnClickListener {
    final XMGIFRecorderActivity activity;

    GIFRecorderClickListener(XMGIFRecorderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.switchCamera();
    }
}
