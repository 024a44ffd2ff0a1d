/*
 * A Handler on the main looper that runs the Runnable in the obj of any message whose what is
 * MSG_RUN.
 */
package com.xiaomi.channel.common.controls;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs the Runnable carried by each frame message (what 1000) on the main thread.
 */
class FrameControllerHandler extends Handler {
    private static final int MSG_RUN = 1000;

    FrameControllerHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        // The instanceof test also rejects a null obj, and messages with any other what are
        // dropped.
        if (msg.what == MSG_RUN && msg.obj instanceof Runnable) {
            ((Runnable) msg.obj).run();
        }
    }
}
