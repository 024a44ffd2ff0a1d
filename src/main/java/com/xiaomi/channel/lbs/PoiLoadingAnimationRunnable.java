/*
 * Bobs the airplane view up and down, one step per posted frame, while the controller reports
 * loading.
 */
package com.xiaomi.channel.lbs;

import com.xiaomi.channel.common.controls.FrameAnimationController;

final class PoiLoadingAnimationRunnable implements Runnable {
    final PoiLoadingController controller;
    PoiLoadingAnimationRunnable(PoiLoadingController controller) {
        this.controller = controller;
    }
    /**
     * Moves the view by the current step and adds that step to state, flipping the step's sign at
     * plus or minus avatarSizePx; with a step of 4 and a size of 20 it turns back after five
     * frames.
     */
    private void animateStep() {
        controller.airplaneView.offsetTopAndBottom(controller.baseLineWidthPx);
        controller.airplaneView.invalidate();
        controller.state += controller.baseLineWidthPx;
        if (controller.state >= controller.avatarSizePx) {
            controller.baseLineWidthPx = -controller.lineWidthPx;
        }
        else if (controller.state <= -controller.avatarSizePx) {
            controller.baseLineWidthPx = controller.lineWidthPx;
        }
    }
    @Override
    public void run() {
        // The runnable reposts itself only while loading is true, so clearing that flag ends the
        // loop after the current frame.
        if (controller.loading) {
            animateStep();
            FrameAnimationController.postFrame(this);
        }
    }
}
