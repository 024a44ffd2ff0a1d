/*
 * Switches the added-by-me list between its normal adapter and its search adapter as the search
 * text changes. Empty text returns to the normal adapter; any other text switches to search and
 * filters by the whole current text.
 */
package com.xiaomi.channel.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

class SearchTextWatcher implements TextWatcher {
    final AddedByMeListActivity activity;

    SearchTextWatcher(AddedByMeListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // A null or empty sequence becomes an empty keyword, so both cases select the normal
        // adapter.
        String keyword = TextUtils.isEmpty(s) ? "" : s.toString();
        if (TextUtils.isEmpty(keyword)) {
            activity.switchAdapter(false);
        } else {
            activity.switchAdapter(true);
            activity.searchAdapter.applyFilter(keyword);
        }
    }
}
