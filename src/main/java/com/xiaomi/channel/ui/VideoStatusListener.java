/*
 * Maps video SDK status codes to controller actions and log lines. Codes 5002, 5003 and 5004 are
 * forwarded to the controller, and 5007 shows a toast and drops the call here. Every other code,
 * known or not, is only logged.
 */
package com.xiaomi.channel.ui;

import android.widget.Toast;

import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel_mface.R;

class VideoStatusListener implements com.duowan.mobile.xiaomi.videosdk.VideoStatusListener {

    final VideoCallController controller;

    VideoStatusListener(VideoCallController videoCallController) {
        controller = videoCallController;
    }

    @Override
    public void onStatusChanged(int status) {
        // The default branch comes first in the source but still handles only codes without a
        // case.
        switch (status) {
        default:
            MyLog.info((new StringBuilder()).append("VideoCall: VideoSDK reported unknown Video status change event: ").append(status).toString());
            break;

        case 5003: 
            MyLog.info("VideoCall: VideoSDK event network connected");
            controller.onNetworkConnected();
            break;

        case 5004: 
            MyLog.info("VideoCall: VideoSDK event network disconnected");
            controller.onNetworkDisconnected();
            break;

        case 9000: 
            MyLog.info("VideoCall: P2P is connected");
            break;

        case 9001: 
            MyLog.info("VideoCall: P2P is disconnected");
            break;

        case 5006: 
            // Reads the opened camera size back from the SDK, so videoSdk must still be set when
            // this event arrives.
            MyLog.info((new StringBuilder()).append("VideoCall: local camera resolution is set, width:").append(controller.videoSdk.getCameraOpenWidth()).append("height:").append(controller.videoSdk.getCameraOpenHeight()).toString());
            break;

        case 5007: 
            MyLog.error("VideoCall: failed to open camera.");
            // Toast duration 0 is Toast.LENGTH_SHORT. The call is dropped directly in this
            // callback rather than posted to the UI thread, unlike the controller's handlers.
            Toast.makeText(controller.activity.context, R.string.video_open_camera_failed, 0).show();
            controller.activity.dropCall();
            break;

        case 5005: 
            MyLog.info("VideoCall: remote video resolution is changed.");
            break;

        case 5002: 
            MyLog.info("VideoCall: VideoSDK event Video frame started!");
            controller.onFirstFrame();
            break;
        }
    }
}
