/*
 * Drives the conversation list's search: on every keystroke it refreshes the footer, then shows
 * either the normal list or the search adapter filtered by the trimmed query.
 */
package com.xiaomi.channel.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/**
 * Switches between the conversation list and search results as the query changes.
 */
class ConversationSearchTextWatcher implements TextWatcher {

    final ConversationListActivity activity;

    ConversationSearchTextWatcher(ConversationListActivity paramConversationListActivity) {
        this.activity = paramConversationListActivity;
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
        // The footer is refreshed before the adapter switch, on every change, including one that
        // clears the query.
        activity.refreshFooterView();
        // The query is trimmed, so whitespace alone counts as empty and restores the normal list.
        String query = s.toString().trim();
        if (TextUtils.isEmpty(query)) {
            activity.switchAdapter(false);
        } else {
            activity.switchAdapter(true);
            // The filter is applied after the switch; for example, typing " ab " shows the search
            // adapter filtered by "ab".
            activity.mSearchAdapter.applyFilter(query);
        }
    }
}
