/*
 * Dialog button listener that hides the soft keyboard opened for an EditText and then cancels the
 * dialog, so any cancel listener on that dialog also runs.
 */
package com.xiaomi.channel.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

final class CancelInputListener implements DialogInterface.OnClickListener {
    final Activity activity;
    final EditText input;

    CancelInputListener(Activity activity, EditText input) {
        this.activity = activity;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        InputMethodManager im = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Either may be null, in which case hiding the keyboard is skipped but the dialog is still
        // cancelled.
        if (im != null && input != null) {
            im.hideSoftInputFromWindow(input.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }

        dialog.cancel();
    }
}
