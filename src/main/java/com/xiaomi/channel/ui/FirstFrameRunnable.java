/*
 * Runs on the UI thread after the first remote video frame arrives. It makes the local preview
 * draggable and the remote view clickable, switches to the video layout in video mode, and unmutes
 * the media engine's player.
 */
package com.xiaomi.channel.ui;

class FirstFrameRunnable implements java.lang.Runnable {

    final VideoCallController controller;

    FirstFrameRunnable(VideoCallController videoCallController) {
        controller = videoCallController;
    }

    @Override
    public void run() {
        controller.activity.localPreview.setOnTouchListener(new DragTouchListener(this));
        controller.activity.remoteView.setOnClickListener(new ToggleSizeClickListener(this));
        controller.activity.switchToVideoLayout(false);
        controller.activity.postSetVideoMode(true);
        controller.activity.dataModel.mediaEngine.mutePlayer(false);
    }
}
