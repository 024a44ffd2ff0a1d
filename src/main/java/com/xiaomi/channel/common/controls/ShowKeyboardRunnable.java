/*
 * Toggles the soft keyboard for the dialog's input field, forcing it shown. It needs the input
 * view attached to a window, because the toggle is keyed on that view's window token.
 */
package com.xiaomi.channel.common.controls;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class ShowKeyboardRunnable implements Runnable {
    final FloatInputDialog dialog;

    ShowKeyboardRunnable(FloatInputDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        InputMethodManager imm = (InputMethodManager) this.dialog.activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInputFromWindow(this.dialog.inputView.getWindowToken(),
                InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
