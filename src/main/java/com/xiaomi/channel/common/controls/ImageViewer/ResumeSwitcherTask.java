/*
 * The delayed switch clears pendingSwitch before showCurrent, so no switch is marked as waiting
 * while the next image is shown.
 */
package com.xiaomi.channel.common.controls.ImageViewer;

/**
 * The delayed switch posted by scheduleNext: clears the pending mark and moves to the next image.
 */
class ResumeSwitcherTask implements Runnable {
    final AnimatedImageViewSwitcher switcher;

    ResumeSwitcherTask(AnimatedImageViewSwitcher switcher) {
        this.switcher = switcher;
    }

    @Override
    public void run() {
        switcher.pendingSwitch = false;
        switcher.showCurrent();
    }
}
