/*
 * Searches members on every text change, calling searchMembers with false and an empty string when
 * the field is empty and with true and the current text otherwise.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

class MemberSearchTextWatcher implements TextWatcher {
    final BigGroupMemberActivity activity;

    MemberSearchTextWatcher(BigGroupMemberActivity bigGroupMemberActivity) {
        this.activity = bigGroupMemberActivity;
    }

    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Null or empty text becomes "", so searchMembers never receives null.
        String keyword = TextUtils.isEmpty(charSequence) ? "" : charSequence.toString();
        if (TextUtils.isEmpty(keyword)) {
            this.activity.searchMembers(false, keyword);
        } else {
            this.activity.searchMembers(true, keyword);
        }
    }

    public void afterTextChanged(Editable editable) {
    }
}
