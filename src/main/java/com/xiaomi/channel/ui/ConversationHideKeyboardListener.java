/*
 * Hides the soft keyboard of a ConversationListActivity when a view this listener is attached to
 * is touched, without consuming the touch.
 */
package com.xiaomi.channel.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class ConversationHideKeyboardListener implements View.OnTouchListener {

    final ConversationListActivity activity;

    ConversationHideKeyboardListener(ConversationListActivity a) {
        activity = a;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The focused view supplies the window token, so nothing is hidden when no view has focus.
        // Flag 0 hides the keyboard however it was shown.
        View currentFocus = activity.getCurrentFocus();
        if (currentFocus != null) {
            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
        // Returning false lets the view and its parents still handle the touch.
        return false;
    }
}
