package com.xiaomi.channel.ui;

import android.content.Context;

/**
 * After the shared add-friend task reports its result, the friend list is reloaded so each row's
 * status reflects the change.
 */
class AddFriendTask extends com.xiaomi.channel.common.network.friend.AddFriendTask {
    final InviteSnsAddFriendClickListener parent;

    AddFriendTask(InviteSnsAddFriendClickListener addFriendClickListener2, Context context, String str, String str2, String str3, int i) {
        super(context, str, str2, str3, i);
        this.parent = addFriendClickListener2;
    }

    public void showResult(Integer num) {
        super.onPostExecute(num);
        this.parent.adapter.activity.loadFriends();
    }

    @Override
    public void onPostExecute(Integer obj) {
        showResult((Integer) obj);
    }
}
