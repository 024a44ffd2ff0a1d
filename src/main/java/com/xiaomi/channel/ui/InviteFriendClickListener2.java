package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

/**
 * Opens the invite-friend screen from the added-me list.
 */
class InviteFriendClickListener2 implements View.OnClickListener {
    final AddedMeListActivity activity;

    InviteFriendClickListener2(AddedMeListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(this.activity, InviteFriendActivity.class);
        this.activity.startActivity(intent);
    }
}
