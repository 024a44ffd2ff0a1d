/*
 * Gives the search field focus and toggles the soft keyboard with that field's window token, so
 * the field must be attached to a window when this runs.
 */
package com.xiaomi.channel.ui;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class SearchFriendShowKeyboardRunnable implements Runnable {
    final SearchFriendActivity activity;
    
    SearchFriendShowKeyboardRunnable(SearchFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.searchInput.requestFocus();
        ((InputMethodManager)this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInputFromWindow(this.activity.searchInput.getWindowToken(), 2, 2);
    }
}
