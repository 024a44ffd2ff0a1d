/*
 * Opens the name card screen for a fixed account when clicked, passing it in the "account" extra.
 * It uses the same account that RobotFamilyComposeListener opens.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.common.namecard.NameCardActivity;

class RobotFamilyNameCardListener implements View.OnClickListener {
    final RobotFamilyListActivity activity;

    RobotFamilyNameCardListener(RobotFamilyListActivity robotFamilyListActivity) {
        this.activity = robotFamilyListActivity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(this.activity, NameCardActivity.class);
        intent.putExtra("account", "114@accounts.example");
        this.activity.startActivity(intent);
    }
}
