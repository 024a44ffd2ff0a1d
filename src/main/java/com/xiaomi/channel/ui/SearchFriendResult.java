/*
 * Holds one user from a friend search response; it is filled by SearchFriendTask and displayed by
 * SearchFriendAdapter.
 */
package com.xiaomi.channel.ui;

import android.view.View;

class SearchFriendResult {
    final SearchFriendActivity activity;

    String nickname;
    String username;
    String city;
    String school;
    String icon;
    String company;
    int verifiedType;
    /**
     * This is the row currently bound to the result. SearchFriendAdapter sets it and clears it
     * when that row is reused; it is null before the first bind.
     */
    View view;
    
    SearchFriendResult(SearchFriendActivity activity) {
        this.activity = activity;
    }
}
