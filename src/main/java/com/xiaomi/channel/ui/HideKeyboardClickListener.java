/*
 * Closes the audio record screen. It hides the soft keyboard from the focused view's window, then
 * calls finishWithResult.
 */
package com.xiaomi.channel.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class HideKeyboardClickListener implements View.OnClickListener {
    final AudioRecordActivity activity;

    HideKeyboardClickListener(AudioRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        InputMethodManager inputManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
                    View focusView = activity.getCurrentFocus();
            // With nothing focused, the keyboard step is skipped but the screen still finishes.
            if(focusView != null){
                inputManager.hideSoftInputFromWindow(focusView
                        .getWindowToken(),0);
            }
        activity.finishWithResult();
    }
}
