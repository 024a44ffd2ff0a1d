/*
 * Wires the search field to AreaCodeActivity.filter; only afterTextChanged acts, and the other two
 * callbacks exist because TextWatcher requires them.
 */
package com.xiaomi.channel.common.account.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Filters the country list with the search text after every change.
 */
class AreaCodeTextWatcher implements TextWatcher {
    final AreaCodeActivity activity;

    AreaCodeTextWatcher(AreaCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Passes the whole current text after each edit, so clearing the field filters with an
        // empty string.
        activity.filter(s.toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
