/*
 * Confirm listener for a text-input dialog: it hides the soft keyboard, passes the typed text to
 * an IEvent callback, then cancels the dialog.
 */
package com.xiaomi.channel.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.xiaomi.channel.ui.bigGroup.IEvent;

final class TextInputConfirmListener implements DialogInterface.OnClickListener {

    final Activity activity;
    final EditText input;

    final IEvent callback;

    TextInputConfirmListener(Activity activity, EditText input, IEvent callback) {
        this.activity = activity;
        this.input = input;

        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        InputMethodManager im = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden first, so it is already gone when the callback runs.
        if (im != null && input != null) {
            im.hideSoftInputFromWindow(input.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }

        // With no callback the typed text is dropped and the dialog still closes.
        if (callback != null) {
            String text = input.getEditableText().toString();
            // The text goes to the callback as a one-element array, so handlers read index 0.
            callback.handleEvent(new String[] {text});
        }

        dialog.cancel();
    }
}
