/*
 * Confirm button handler: passes the input text and the dialog's getUnsetValue result to its
 * listener, then hides the dialog.
 */
package com.xiaomi.channel.common.controls;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener {
    final FloatInputDialog dialog;

    ConfirmClickListener(FloatInputDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        int value = dialog.getUnsetValue();
        this.dialog.listener.onConfirm(
                this.dialog.inputView.getText(), value);
        this.dialog.hide();
    }
}
