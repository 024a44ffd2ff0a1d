/*
 * Hides the keyboard on any touch of the view it is attached to; returning false leaves the touch
 * unconsumed, so the view still handles it.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.view.MotionEvent;
import android.view.View;

class BigGroupMemberTouchListener implements View.OnTouchListener {
    final BigGroupMemberActivity activity;

    BigGroupMemberTouchListener(BigGroupMemberActivity bigGroupMemberActivity) {
        this.activity = bigGroupMemberActivity;
    }

    public boolean onTouch(View view, MotionEvent motionEvent) {
        this.activity.hideKeyboard();
        return false;
    }
}
