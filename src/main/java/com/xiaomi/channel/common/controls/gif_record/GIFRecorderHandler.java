/*
 * On each message, opens the preview only when encoding is set and bitmapItems holds exactly
 * frameCount frames. It dismisses the progress dialog first if one exists.
 */
package com.xiaomi.channel.common.controls.gif_record;

import android.os.Handler;
import android.os.Message;

import com.xiaomi.channel.common.utils.MyLog;

class GIFRecorderHandler extends Handler {
    final XMGIFRecorderActivity activity;

    GIFRecorderHandler(XMGIFRecorderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if(activity.encoding && activity.dataModel.bitmapItems.size() == activity.dataModel.frameCount) {

            if(activity.progressDialog != null) {
                activity.progressDialog.dismiss();
            }

            MyLog.info("GIF: go to preview activity because we have generated enough bitmap for preview.");

            activity.openPreview();
        }
    }
}
