/*
 * Frame loop that steps its switch button's animation and reposts itself each frame until the
 * button's animating flag is cleared.
 */
package com.xiaomi.channel.common.controls;

final class SwitchAnimationRunnable implements Runnable {

    final SwitchButton button;

    SwitchAnimationRunnable(SwitchButton button) {
        this.button = button;
    }

    public void run() {
        if (this.button.animating) {
            this.button.animationStep();
            FrameAnimationController.postFrame(this);
        }
    }
}
