/*
 * Hides the soft keyboard on any touch of the view it is attached to, using the window token of
 * the view that currently has focus.
 */
package com.xiaomi.channel.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class SearchFriendTouchListener implements View.OnTouchListener {
    final SearchFriendActivity activity;
    
    SearchFriendTouchListener(SearchFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        InputMethodManager manager = (InputMethodManager)this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View theView = this.activity.getCurrentFocus();
        if (theView != null) {
            manager.hideSoftInputFromWindow(theView.getWindowToken(), 0);
        }
        // Returning false leaves the event unconsumed, so the touched view still handles it as
        // usual. When nothing has focus, the keyboard is left alone.
        return false;
    }
}
