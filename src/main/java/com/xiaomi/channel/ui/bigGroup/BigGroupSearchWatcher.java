/*
 * Turns each edit of the search box into a call to BigGroupListActivity.updateSearchResult,
 * passing the text and a flag that is true only when the text is non-empty.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

class BigGroupSearchWatcher implements TextWatcher {
    final BigGroupListActivity activity;

    BigGroupSearchWatcher(final BigGroupListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start,
            final int count, final int after) {
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before,
            final int count) {
        String filterStr;
        // Null and empty input both become "" with flag false, while "ab" gives (true, "ab").
        if (TextUtils.isEmpty(s)) {
            filterStr = "";
        } else {
            filterStr = s.toString();
        }
        if (TextUtils.isEmpty(filterStr)) {
            activity.updateSearchResult(false, filterStr);
        } else {
            activity.updateSearchResult(true, filterStr);
        }
    }

    @Override
    public void afterTextChanged(final Editable s) {
    }
}
