/*
 * Starts a non-refresh award load when the footer's refresh button is clicked, unless the
 * activity's loading flag shows a load already running.
 */
package com.xiaomi.channel.mili;

import android.view.View;

class AwardListRefreshListener implements View.OnClickListener {
  final MyAwardListActivity activity;

  AwardListRefreshListener(final MyAwardListActivity activity) {
    this.activity = activity;
  }

  //刷新按钮
  @Override
  public void onClick(final View v) {
    if (!this.activity.loading) {
      //loading为false代表没有处在刷新状态
      this.activity.loadAwards(false);
    }
  }
}
