/*
 * A cancelled dialog clears the activity's encoding flag, so GIFRecorderHandler no longer opens
 * the preview on its own.
 */
package com.xiaomi.channel.common.controls.gif_record;

import android.content.DialogInterface;

class GIFRecorderCancelListener implements DialogInterface.OnCancelListener {
    final XMGIFRecorderActivity activity;

    GIFRecorderCancelListener(XMGIFRecorderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.encoding = false;
    }
}
