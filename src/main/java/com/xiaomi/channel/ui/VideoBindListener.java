/*
 * Called when the video service binds. It marks the surface ready and, if a video start was
 * deferred until then, connects the video server and switches to the video layout.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.common.utils.MyLog;

class VideoBindListener implements com.duowan.mobile.xiaomi.videosdk.ServiceBoundListener {

    final VideoCallController controller;

    VideoBindListener(VideoCallController videoCallController) {
        controller = videoCallController;
    }

    @Override
    public void onServiceBound(boolean bound) {
        MyLog.info("VideoCall: the video service is binded.");
        controller.activity.surfaceReady = true;
        // The bound argument is never checked, so any callback is treated as ready.
        if (controller.activity.deferredVideoStart) {
            controller.activity.videoCallController.connectVideoServer();
            controller.activity.switchToVideoLayout(true);
        }
    }
}
