/*
 * Opens SixinConversationActivity when clicked and records statistic event 2257. 536870912 is
 * Intent.FLAG_ACTIVITY_SINGLE_TOP, so an instance already on top is reused instead of a new one
 * being stacked.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.sixin.SixinConversationActivity;
import com.xiaomi.channel.util.MiliaoStatistic;

class RobotFamilySixinListener implements View.OnClickListener {
    final RobotFamilyListActivity activity;

    RobotFamilySixinListener(RobotFamilyListActivity robotFamilyListActivity) {
        this.activity = robotFamilyListActivity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(this.activity, SixinConversationActivity.class);
        intent.setFlags(536870912);
        this.activity.startActivity(intent);
        MiliaoStatistic.recordEvent(AppGlobals.getApplication(), 2257);
    }
}
