/*
 * Watches the search box of AddedMeListActivity and, on each change, switches its list between the
 * normal and the search adapter. Only onTextChanged acts; the other two callbacks are empty.
 */
package com.xiaomi.channel.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

class AddedMeSearchTextWatcher implements TextWatcher {
    final AddedMeListActivity activity;

    AddedMeSearchTextWatcher(AddedMeListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable edit) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Empty text switches back to the normal adapter; any other text switches to the search
     * adapter and filters it.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String trimText;
        // TextUtils.isEmpty is true for null too, so a null sequence never reaches toString.
        if (TextUtils.isEmpty(s)) {
            trimText = "";
        } else {
            // The text is not trimmed, despite the name, so spaces alone still trigger a search.
            trimText = s.toString();
        }
        if (TextUtils.isEmpty(trimText)) {
            activity.switchAdapter(false);
        } else {
            // Example: typing "ab" selects the search adapter and filters buddyAdapter by "ab".
            // Deleting back to nothing selects the normal adapter without filtering.
            activity.switchAdapter(true);
            activity.buddyAdapter.applyFilter(trimText);
        }
    }

}
