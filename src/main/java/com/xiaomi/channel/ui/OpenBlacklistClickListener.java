/*
 * Records a statistic action, then opens BlacklistManagementActivity on top of FriendActivity; no
 * data is passed to it.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.util.MiliaoStatistic;

class OpenBlacklistClickListener implements View.OnClickListener {
  final FriendActivity activity;
  
  OpenBlacklistClickListener(FriendActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View v) {
    MiliaoStatistic.recordAction(this.activity, 2106);
    Intent intent = new Intent(this.activity, BlacklistManagementActivity.class);
    this.activity.startActivity(intent);
  }
}
