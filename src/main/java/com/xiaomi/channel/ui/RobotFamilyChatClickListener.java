/*
 * Opens the chat screen for the robot-family buddy bound to a row, starting ComposeMessageActivity
 * from the adapter's activity.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.common.data.BuddyEntry;

class RobotFamilyChatClickListener implements View.OnClickListener {
    final BuddyEntry buddy;
    final RobotFamilyListActivity.RobotFamilyListAdapter adapter;

    RobotFamilyChatClickListener(RobotFamilyListActivity.RobotFamilyListAdapter adapter, BuddyEntry buddy) {
        this.adapter = adapter;
        this.buddy = buddy;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this.adapter.activity, ComposeMessageActivity.class);
        // The chat screen receives the buddy under "account_name", while both name-card listeners
        // use the key "account".
        intent.putExtra("account_name", this.buddy.accountId);
        this.adapter.activity.startActivity(intent);
    }
}
