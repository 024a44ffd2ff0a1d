/*
 * Hides the soft keyboard for whichever view has focus in the big group list when a touch occurs.
 * It returns false so the touch still reaches the view's normal handling.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class HideKeyboardOnTouchListener implements View.OnTouchListener {
    final BigGroupListActivity activity;

    HideKeyboardOnTouchListener(BigGroupListActivity bigGroupListActivity) {
        this.activity = bigGroupListActivity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        InputMethodManager inputMethodManager = (InputMethodManager) this.activity.getSystemService("input_method");
        if (inputMethodManager != null && this.activity.getCurrentFocus() != null) {
            // Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS. Nothing happens when no view has
            // focus.
            inputMethodManager.hideSoftInputFromWindow(this.activity.getCurrentFocus().getWindowToken(), 2);
        }
        return false;
    }
}
