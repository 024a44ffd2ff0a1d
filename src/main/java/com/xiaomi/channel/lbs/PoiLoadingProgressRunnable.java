/*
 * Cycles the progress bar's frameIndex through 0 to 4, redrawing every 500 ms while animating is
 * set, and stops reposting once that flag is cleared.
 */
package com.xiaomi.channel.lbs;

import com.xiaomi.channel.common.controls.FrameAnimationController;

final class PoiLoadingProgressRunnable implements Runnable {
    final PoiLodingProgressBar bar;
    PoiLoadingProgressRunnable(PoiLodingProgressBar bar) {
        this.bar = bar;
    }
    @Override
    public void run() {
        if (bar.animating) {
            bar.frameIndex++;
            if (bar.frameIndex >= 5) {
                bar.frameIndex = 0;
            }
            bar.invalidate();
            FrameAnimationController.postFrameDelayed(this, 500L);
        }
    }
}
