/*
 * Opens NameCardActivity for one fixed account id rather than a row's buddy, so it needs only the
 * list activity and no adapter or buddy entry.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.common.namecard.NameCardActivity;

class RobotNameCardClickListener implements View.OnClickListener {
    final RobotFamilyListActivity activity;

    RobotNameCardClickListener(RobotFamilyListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent nameCardIntent = new Intent(this.activity, NameCardActivity.class);
        nameCardIntent.putExtra("account", "200@chat.example");
        this.activity.startActivity(nameCardIntent);
    }
}
