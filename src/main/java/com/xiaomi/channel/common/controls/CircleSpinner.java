/*
 * Frame loop that adds 2 to the circle's rotation, redraws it and reposts itself after frameDelay
 * for as long as the circle's spinning flag stays set.
 */
package com.xiaomi.channel.common.controls;

final class CircleSpinner implements Runnable {

    final ProgressCircle circle;

    int frameDelay;

    public CircleSpinner(ProgressCircle circle, int frameDelay) {
        this.circle = circle;
        this.frameDelay = frameDelay;
    }

    public void run() {
        if (this.circle.spinning) {
            this.circle.rotation += 2;
            this.circle.invalidate();
            FrameAnimationController.postFrameDelayed(this, this.frameDelay);
        }
    }
}
