/*
 * Records a statistic action, then moves the friend list to its first row. If there is no adapter
 * or the list is empty, only the statistic is recorded.
 */
package com.xiaomi.channel.ui;

import android.view.View;

import com.xiaomi.channel.util.MiliaoStatistic;

class ScrollToTopClickListener implements View.OnClickListener {
  final FriendActivity activity;
  
  ScrollToTopClickListener(FriendActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View v) {
    MiliaoStatistic.recordAction(this.activity, 2097);
    if (this.activity.friendListAdapter != null && this.activity.friendListAdapter.getCount() > 0) {
      (this.activity.getListView()).setSelection(0);
      return;
    } 
  }
}
