/*
 * Forces the soft keyboard up for one edit text when run. It gets the input method manager from
 * the held context, asks it to show input for that view, and then also toggles forced input on.
 */
package com.xiaomi.channel.common.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

final class ShowKeyboardRunnable implements Runnable {
    ShowKeyboardRunnable(Context context, EditText text) {
        super();
        this.context = context;
        this.editText = text;
    }
    public void run() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
    }
    final Context context;
    final EditText editText;
}
