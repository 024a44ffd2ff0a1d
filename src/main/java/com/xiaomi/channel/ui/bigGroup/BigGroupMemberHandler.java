/*
 * Runs on the looper of the thread that created it and turns message 100 into a loadMoreMembers
 * call; ChangeMemberRoleTask sends 100 after a role change. Other messages are ignored.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.os.Handler;
import android.os.Message;

class BigGroupMemberHandler extends Handler {
    final BigGroupMemberActivity activity;

    BigGroupMemberHandler(BigGroupMemberActivity bigGroupMemberActivity) {
        this.activity = bigGroupMemberActivity;
    }

    public void handleMessage(Message message) {
        switch (message.what) {
            case 100:
                this.activity.loadMoreMembers();
                return;
            default:
                return;
        }
    }
}
