/*
 * Runs the shared add-friend network task for an sns friend row and, once the base class has
 * handled the result, asks the invite list activity to reload its friends through the click
 * listener and adapter that created the task.
 */
package com.xiaomi.channel.ui;

import android.content.Context;

class AddFriendTask extends com.xiaomi.channel.common.network.friend.AddFriendTask {
    final InviteSnsAddFriendClickListener parent;

    AddFriendTask(InviteSnsAddFriendClickListener clickListener, Context context, String friendId, String verifyMsg, String referer, int source) {
        super(context, friendId, verifyMsg, referer, source);
        this.parent = clickListener;
    }

    public void showResult(Integer result) {
        // onPostExecute forwards here, so the base class's own result handling always runs before
        // the friend list reload.
        super.onPostExecute(result);
        this.parent.adapter.activity.loadFriends();
    }

    @Override
    public void onPostExecute(Integer result) {
        showResult(result);
    }
}
