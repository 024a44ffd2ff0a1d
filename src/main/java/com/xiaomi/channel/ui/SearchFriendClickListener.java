/*
 * Starts a friend search with the conversation list activity as caller, using the text captured
 * when the listener was built, converted to a String at click time.
 */
package com.xiaomi.channel.ui;

import android.view.View;

class SearchFriendClickListener implements View.OnClickListener {

    final ConversationListActivity activity;
    final CharSequence text;

    SearchFriendClickListener(ConversationListActivity activity, CharSequence text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void onClick(View view) {
        String userName = text.toString();
        SearchFriendActivity.startSearch(activity, userName);
    }
}
