/*
 * Built per row with the adapter and that row's SnsBinding, so each click sends the request only
 * for that row's contact.
 */
package com.xiaomi.channel.ui;

import android.view.View;

import com.xiaomi.channel.common.sns.SnsBinding;
import com.xiaomi.channel.common.utils.AsyncTaskUtils;

/**
 * Starts an add-friend request for the row's contact. The empty strings and 0 are passed through
 * to the network task unchanged.
 */
class InviteSnsAddFriendClickListener implements View.OnClickListener {
    final InviteSnsFriendListAdapter adapter;
    final SnsBinding contact;

    InviteSnsAddFriendClickListener(InviteSnsFriendListAdapter adapter2, SnsBinding snsBinding) {
        this.adapter = adapter2;
        this.contact = snsBinding;
    }

    @Override
    public void onClick(View view) {
        // The task receives this listener and the adapter's activity, and an empty String array as
        // its execute parameters.
        AsyncTaskUtils.executeTask(new AddFriendTask(this, adapter.activity, this.contact.getUserId(), "", "", 0), new String[0]);
    }
}
