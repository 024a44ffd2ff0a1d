/*
 * Moves the recorder to the other camera. It checks that at least two cameras exist, switches the
 * id and releases the current camera. It then opens the chosen one, applies a 90-degree
 * orientation and gives it to the preview view.
 */
package com.xiaomi.channel.common.controls.gif_record;

import android.hardware.Camera;
import android.view.View;

import com.xiaomi.channel.common.utils.CommonUtils;

class GIFRecorderCameraClickListener implements View.OnClickListener {
    final XMGIFRecorderActivity activity;

    GIFRecorderCameraClickListener(XMGIFRecorderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        CommonUtils.assertTrue(activity.cameraCount >= 2);

        // The other camera is picked, and this one released before it can be opened.
        activity.switchCamera();
        activity.releaseCamera();

        activity.camera = Camera.open(activity.currentCameraId);
        activity.applyCameraOrientation(activity.camera, 90);
        activity.cameraPreview.setCamera(activity.camera);
    }
}
