/*
 * Each click on its view switches FriendActivity into search mode through enterSearch.
 */
package com.xiaomi.channel.ui;

import android.view.View;

class FriendActionClickListener implements View.OnClickListener {
  final FriendActivity activity;
  
  FriendActionClickListener(FriendActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View v) {
    this.activity.enterSearch();
  }
}
