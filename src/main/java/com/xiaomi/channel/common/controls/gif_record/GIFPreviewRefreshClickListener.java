/*
 * Sends a tap to the activity's confirmExit.
 */
package com.xiaomi.channel.common.controls.gif_record;

import android.view.View;

class GIFPreviewRefreshClickListener implements View.OnClickListener {
    final GIFPreviewActivity activity;

    GIFPreviewRefreshClickListener(GIFPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.confirmExit();
    }
}
