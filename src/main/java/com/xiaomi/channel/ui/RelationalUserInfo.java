/*
 * Holds one user from a search reply. FriendSearchTask fills it in and appends it to the
 * activity's resultItems.
 */
package com.xiaomi.channel.ui;

import android.view.View;

class RelationalUserInfo {
    String name;
    String username;
    String city;
    String coorp;
    String school;
    String icon;
    int verified;
    /**
     * Neither field is set by FriendSearchTask.
     */
    String extra;
    View view;
    final RelationalFriendActivity activity;

    RelationalUserInfo(RelationalFriendActivity activity) {
        this.activity = activity;
    }
}
