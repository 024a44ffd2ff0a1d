/*
 * Continues the scan loop after each autofocus attempt: success asks for one preview frame for
 * decoding, failure retries autofocus, and nothing happens once the activity has released its
 * camera.
 */
package com.xiaomi.channel.common.namecard.mycard.barcodescanner;

import android.hardware.Camera;

class AutoFocusListener implements Camera.AutoFocusCallback {
    final CaptureActivity activity;
    
    AutoFocusListener(CaptureActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (activity.camera != null) {
            if (success) {
                activity.camera
                        .setOneShotPreviewCallback(activity.previewCallback);
            } else {
                activity.camera.autoFocus(activity.autoFocusCallback);
            }
        }
    }
}
