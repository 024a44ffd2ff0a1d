/*
 * Records a statistic action, then opens GroupListActivity from FriendActivity with a fixed flag
 * value.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.util.MiliaoStatistic;

class OpenGroupListClickListener implements View.OnClickListener {
  final FriendActivity activity;
  
  OpenGroupListClickListener(FriendActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View v) {
    MiliaoStatistic.recordAction(this.activity, 2101);
    Intent intent = new Intent(this.activity, GroupListActivity.class);
    // setFlags replaces any flags already on the intent rather than adding to them.
    intent.setFlags(536870912);
    this.activity.startActivity(intent);
  }
}
