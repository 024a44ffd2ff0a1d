package com.xiaomi.channel.common.controls.gif_record;

/**
 * Called for each preview frame picked for recording, whether or not it was stored.
 */
public interface XMCameraPreview$IOnRecordingProgress {
    void onFrameRecorded();
}
