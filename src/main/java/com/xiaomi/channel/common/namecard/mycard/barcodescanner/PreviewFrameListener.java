/*
 * Preview callback that replaces any running decode with a new DecodeFrameTask for the latest
 * frame, keeping at most one tracked decode task.
 */
package com.xiaomi.channel.common.namecard.mycard.barcodescanner;

import android.hardware.Camera;

class PreviewFrameListener implements Camera.PreviewCallback {
    final CaptureActivity activity;
    
    PreviewFrameListener(CaptureActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        activity.cancelDecodeTask();
        activity.decodeTask = new DecodeFrameTask(this, data).execute();
    }
}
