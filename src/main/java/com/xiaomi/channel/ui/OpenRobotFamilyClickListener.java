/*
 * Records a statistic action, then opens RobotFamilyListActivity from FriendActivity without
 * passing any extras.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.util.MiliaoStatistic;

class OpenRobotFamilyClickListener implements View.OnClickListener {
  final FriendActivity activity;
  
  OpenRobotFamilyClickListener(FriendActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View v) {
    MiliaoStatistic.recordAction(this.activity, 2100);
    Intent intent = new Intent(this.activity, RobotFamilyListActivity.class);
    this.activity.startActivity(intent);
  }
}
