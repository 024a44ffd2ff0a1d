package com.xiaomi.channel.ui.bigGroup;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

class MemberSearchTextWatcher implements TextWatcher {
    final BigGroupMemberActivity activity;

    MemberSearchTextWatcher(BigGroupMemberActivity bigGroupMemberActivity) {
        this.activity = bigGroupMemberActivity;
    }

    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    /**
     * Empty text (null included) ends search mode and non-empty text searches with it; this runs
     * on every keystroke.
     */
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        String charSequence2 = TextUtils.isEmpty(charSequence) ? "" : charSequence.toString();
        if (TextUtils.isEmpty(charSequence2)) {
            this.activity.searchMembers(false, charSequence2);
        } else {
            this.activity.searchMembers(true, charSequence2);
        }
    }

    public void afterTextChanged(Editable editable) {
    }
}
