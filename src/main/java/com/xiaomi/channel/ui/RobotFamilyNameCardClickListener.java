/*
 * Opens the name card of the robot-family buddy bound to a row, starting NameCardActivity from the
 * adapter's activity.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.namecard.NameCardActivity;

class RobotFamilyNameCardClickListener implements View.OnClickListener {
    final BuddyEntry buddy;
    final RobotFamilyListActivity.RobotFamilyListAdapter adapter;

    RobotFamilyNameCardClickListener(RobotFamilyListActivity.RobotFamilyListAdapter adapter, BuddyEntry buddy) {
        this.adapter = adapter;
        this.buddy = buddy;
    }

    @Override
    public void onClick(View v) {
        Intent nameCardIntent = new Intent(this.adapter.activity, NameCardActivity.class);
        // NameCardActivity gets the buddy's account id under "account", unlike the chat screen,
        // which takes it under "account_name".
        nameCardIntent.putExtra("account", this.buddy.accountId);
        this.adapter.activity.startActivity(nameCardIntent);
    }
}
