package com.xiaomi.channel.common.namecard;

import android.view.View;

class ItemClickListener implements View.OnClickListener {
    final CommonFriendNameCardAdapter adapter;
    final FriendInfo friend;

    ItemClickListener(CommonFriendNameCardAdapter namecardadapter2, FriendInfo friendinfo) {
        adapter = namecardadapter2;
        friend = friendinfo;
    }

    @Override
    public void onClick(View view) {
        CommonFriendNameCardAdapter.access$4100(adapter, friend);
    }
}
