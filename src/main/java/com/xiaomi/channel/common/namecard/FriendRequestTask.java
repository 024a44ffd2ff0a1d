package com.xiaomi.channel.common.namecard;

import android.content.Context;

import com.xiaomi.channel.common.network.friend.AddFriendTask;

class FriendRequestTask extends AddFriendTask {
    final FriendRequestClickListener listener;

    FriendRequestTask(FriendRequestClickListener friendrequestclicklistener, Context context, String s, String s1, String s2, int i) {
        super(context, s, s1, s2, i);
        listener = friendrequestclicklistener;
    }

    public void showResult(Integer integer) {
        super.onPostExecute(integer);
        listener.activity.refresh(true, true);
    }

    @Override
    public void onPostExecute(Integer obj) {
        showResult(obj);
    }
}
