package com.xiaomi.channel.common.namecard;

import android.view.View;

class ItemClickListener implements View.OnClickListener {
    final NameCardAdapter2 adapter;
    final FriendInfo friend;

    ItemClickListener(NameCardAdapter2 namecardadapter2, FriendInfo friendinfo) {
        adapter = namecardadapter2;
        friend = friendinfo;
    }

    @Override
    public void onClick(View view) {
        NameCardAdapter2.access$4100(adapter, friend);
    }
}
