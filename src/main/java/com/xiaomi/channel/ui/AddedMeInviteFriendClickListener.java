/*
 * Click handler that opens InviteFriendActivity from AddedMeListActivity.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

/**
 * Opens the invite-friend screen from the added-me list.
 */
class AddedMeInviteFriendClickListener implements View.OnClickListener {
    final AddedMeListActivity activity;

    AddedMeInviteFriendClickListener(AddedMeListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The intent carries no extras.
        Intent intent = new Intent(this.activity, InviteFriendActivity.class);
        this.activity.startActivity(intent);
    }
}
