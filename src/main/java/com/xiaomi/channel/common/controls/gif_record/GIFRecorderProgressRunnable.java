/*
 * Calls refreshProgress on the activity that the listener holds.
 */
package com.xiaomi.channel.common.controls.gif_record;

class GIFRecorderProgressRunnable implements Runnable {
    final GIFRecorderProgressListener listener;

    GIFRecorderProgressRunnable(GIFRecorderProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.refreshProgress();
    }
}
