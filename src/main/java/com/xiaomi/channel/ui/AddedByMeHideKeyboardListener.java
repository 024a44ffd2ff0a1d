/*
 * Hides the soft keyboard of an AddedByMeListActivity whenever a view this listener is attached to
 * is touched, then lets the touch carry on to the view's normal handling.
 */
package com.xiaomi.channel.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class AddedByMeHideKeyboardListener implements View.OnTouchListener {

    final AddedByMeListActivity activity;

    AddedByMeHideKeyboardListener(AddedByMeListActivity a) {
        activity = a;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // No keyboard is hidden when there is no input method service or no view has focus,
        // because the focused view is what supplies the window token.
        if (imm != null) {
            if (activity.getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        // Returning false leaves the event unconsumed, so scrolling and clicks on the touched view
        // still work.
        return false;
    }
}
