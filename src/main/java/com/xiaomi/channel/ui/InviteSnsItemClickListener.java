/*
 * Opens the name card of a tapped SNS friend, passing the friend's JID as the "account" extra.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.xiaomi.channel.common.namecard.NameCardActivity;
import com.xiaomi.channel.common.sns.SnsBinding;
import com.xiaomi.channel.common.utils.JIDUtils;

class InviteSnsItemClickListener implements AdapterView.OnItemClickListener {
    final InviteSnsFriendListActivity activity;

    InviteSnsItemClickListener(InviteSnsFriendListActivity inviteSnsFriendListActivity) {
        this.activity = inviteSnsFriendListActivity;
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // List positions count header rows, so they are shifted to adapter indices. A tap on a
        // header gives a negative index and is ignored.
        position -= this.activity.listView.getHeaderViewsCount();
        if (position >= 0) {
            SnsBinding snsFriend = this.activity.adapter.getContact(position);
            String uid = JIDUtils.toJid(snsFriend.getUserId());
            // Only status 0 or 1 opens the card. Any other status makes the tap do nothing.
            if (snsFriend.getStatus() == 0 || 1 == snsFriend.getStatus()) {
                Intent intent = new Intent(this.activity, NameCardActivity.class);
                intent.putExtra("account", uid);
                this.activity.startActivity(intent);
            }
        }
    }
}
