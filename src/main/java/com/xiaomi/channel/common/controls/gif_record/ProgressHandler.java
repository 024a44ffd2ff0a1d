/*
 * When any message arrives and the encoding screen is not finishing, sets its bar to max *
 * encodedCount / committedCount; for example, 100 * 5 / 20 = 25.
 */
package com.xiaomi.channel.common.controls.gif_record;

import android.os.Handler;
import android.os.Message;

class ProgressHandler extends Handler {
    final GIFEncodingActivity activity;

    ProgressHandler(GIFEncodingActivity activity) {
        this.activity = activity;
    }

    public void handleMessage(Message msg) {
        if (activity.isFinishing() == false) {
            int progress = activity.progressBar.getMax();
            activity.progressBar.setProgress(progress * activity.encodedCount / activity.dataModel.committedCount);
        }
    }
}
