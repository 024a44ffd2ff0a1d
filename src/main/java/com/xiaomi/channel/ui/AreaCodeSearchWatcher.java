/*
 * Text watcher that filters AreaCodeActivity's country list again on every edit of the search box.
 */
package com.xiaomi.channel.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Filters the country list as the search text changes.
 */
class AreaCodeSearchWatcher implements TextWatcher {
    final AreaCodeActivity activity;

    AreaCodeSearchWatcher(AreaCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after each edit with the whole current text, so deleting all of it passes an empty
        // string.
        activity.filter(s.toString());
    }
}
