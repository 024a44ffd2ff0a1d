/*
 * Opens XMTabActivity from FriendActivity with start_activity set to 0; unlike the other
 * FriendActivity listeners, it records no statistic.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

class OpenTabActivityClickListener implements View.OnClickListener {
  final FriendActivity activity;
  
  OpenTabActivityClickListener(FriendActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View v) {
    Intent intent = new Intent(this.activity, XMTabActivity.class);
    intent.putExtra("start_activity", 0);
    this.activity.startActivity(intent);
  }
}
