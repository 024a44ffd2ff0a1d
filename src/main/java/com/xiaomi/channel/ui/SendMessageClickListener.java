/*
 * Message button handler for a status-1 sns friend row: opens the compose screen addressed to the
 * contact's user id. The contact is captured when the row is bound, and the adapter creates a new
 * listener for each bind, so a recycled row never messages its previous contact.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.common.sns.SnsBinding;
import com.xiaomi.channel.sixin.SixinComposeActivity;

class SendMessageClickListener implements View.OnClickListener {
    final InviteSnsFriendListAdapter adapter;
    final SnsBinding contact;

    SendMessageClickListener(InviteSnsFriendListAdapter adapter, SnsBinding snsBinding) {
        this.adapter = adapter;
        this.contact = snsBinding;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(this.adapter.activity, SixinComposeActivity.class);
        intent.putExtra("target_id", this.contact.getUserId());
        this.adapter.activity.startActivity(intent);
    }
}
