/*
 * Hides the soft keyboard whenever the watched view is touched and some view in the activity has
 * focus.
 */
package com.xiaomi.channel.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class BlacklistTouchListener implements android.view.View.OnTouchListener {
    final BlacklistManagementActivity activity;

    BlacklistTouchListener(BlacklistManagementActivity activity) {
        this.activity = activity;
    }

    public boolean onTouch(View view, MotionEvent event) {
        InputMethodManager inputmethodmanager = (InputMethodManager) activity
                .getSystemService("input_method");
        if (inputmethodmanager != null && activity.getCurrentFocus() != null)
            inputmethodmanager.hideSoftInputFromWindow(activity.getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        // Returning false leaves the touch unconsumed, so the view still scrolls and handles
        // clicks as usual.
        return false;
    }
}
