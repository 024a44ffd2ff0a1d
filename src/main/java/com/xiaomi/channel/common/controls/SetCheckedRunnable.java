/*
 * Runnable that sets its switch button's checked state to the value given at construction, so the
 * change can be applied later.
 */
package com.xiaomi.channel.common.controls;

class SetCheckedRunnable implements Runnable {

    final SwitchButton button;

    final boolean checked;

    SetCheckedRunnable(SwitchButton button, boolean checked) {
        this.button = button;
        this.checked = checked;
    }

    @Override
    public void run() {
        this.button.setChecked(this.checked);
    }
}
