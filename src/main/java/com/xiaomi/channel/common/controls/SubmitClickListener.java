/*
 * Dialog-button form of the confirm action: sends the input text and getUnsetValue to the dialog's
 * listener, then hides the dialog.
 */
package com.xiaomi.channel.common.controls;

import android.content.DialogInterface;

class SubmitClickListener implements android.content.DialogInterface.OnClickListener {
    final FloatInputDialog dialog;

    SubmitClickListener(FloatInputDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // this.dialog is the floating input dialog field, not the DialogInterface parameter of the
        // same name.
        this.dialog.listener.onConfirm(this.dialog.inputView.getText(), this.dialog.getUnsetValue());
        this.dialog.hide();
    }
}
