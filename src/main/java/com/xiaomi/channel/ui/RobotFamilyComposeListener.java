/*
 * Opens the one-to-one compose screen for a fixed account when clicked, passing the account
 * through the "account_name" extra.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

class RobotFamilyComposeListener implements View.OnClickListener {
    final RobotFamilyListActivity activity;

    RobotFamilyComposeListener(RobotFamilyListActivity robotFamilyListActivity) {
        this.activity = robotFamilyListActivity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(this.activity, ComposeMessageActivity.class);
        intent.putExtra("account_name", "114@accounts.example");
        this.activity.startActivity(intent);
    }
}
