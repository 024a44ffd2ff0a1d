/*
 * For each recorded frame, posts a GIFRecorderProgressRunnable to the activity's handler.
 * refreshProgress then runs on that handler's thread.
 */
package com.xiaomi.channel.common.controls.gif_record;

class GIFRecorderProgressListener implements XMCameraPreview.IOnRecordingProgress {
    final XMGIFRecorderActivity activity;

    GIFRecorderProgressListener(XMGIFRecorderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFrameRecorded()
    {
        activity.handler.post(new GIFRecorderProgressRunnable(this));
    }
}
