/*
 * Click handler bound to one friend row. A tap passes the adapter and that row's FriendInfo to
 * CommonFriendNameCardAdapter.access$4100.
 */
package com.xiaomi.channel.common.namecard;

import android.view.View;

class ItemClickListener implements View.OnClickListener {
    final CommonFriendNameCardAdapter adapter;
    final FriendInfo friend;

    ItemClickListener(CommonFriendNameCardAdapter friendAdapter, FriendInfo friendinfo) {
        adapter = friendAdapter;
        friend = friendinfo;
    }

    @Override
    public void onClick(View view) {
        CommonFriendNameCardAdapter.access$4100(adapter, friend);
    }
}
