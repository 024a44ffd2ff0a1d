/*
 * Posted to the UI thread by VideoCallController when the video SDK reports a network disconnect;
 * it shows a poor-connection toast and drops the call.
 */
package com.xiaomi.channel.ui;

import android.widget.Toast;

import com.xiaomi.channel_mface.R;

class PoorConnectionRunnable implements java.lang.Runnable {

    final VideoCallController controller;

    PoorConnectionRunnable(VideoCallController videoCallController) {
        controller = videoCallController;
    }

    @Override
    public void run() {
        Toast.makeText(controller.activity.context, controller.activity.context.getString(R.string.phone_callee_poor_connection), Toast.LENGTH_LONG).show();
        controller.activity.dropCall();
    }
}
