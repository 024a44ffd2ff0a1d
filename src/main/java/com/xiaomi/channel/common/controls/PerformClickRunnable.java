/*
 * Runnable that performs a click on its switch button, so the click can be posted to run later.
 */
package com.xiaomi.channel.common.controls;

final class PerformClickRunnable implements Runnable {

    final SwitchButton button;

    PerformClickRunnable(SwitchButton button) {
        this.button = button;
    }

    @Override
    public void run() {
        this.button.performClick();
    }
}
