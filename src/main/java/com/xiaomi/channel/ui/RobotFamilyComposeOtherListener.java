/*
 * Opens the one-to-one compose screen for a second fixed account when clicked, passing it through
 * the "account_name" extra.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

class RobotFamilyComposeOtherListener implements View.OnClickListener {
    final RobotFamilyListActivity activity;

    RobotFamilyComposeOtherListener(RobotFamilyListActivity robotFamilyListActivity) {
        this.activity = robotFamilyListActivity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(this.activity, ComposeMessageActivity.class);
        intent.putExtra("account_name", "200@accounts.example");
        this.activity.startActivity(intent);
    }
}
