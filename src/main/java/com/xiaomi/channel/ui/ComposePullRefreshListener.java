/*
 * Links the pull-down refresh list to the compose screen. Starting a pull hides the smiley panel,
 * and a finished refresh loads more messages. Both request checks return true unconditionally, so
 * every pull proceeds.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.common.controls.advancedlistviews.PullDownRefreshListView.OnRefreshListener;

class ComposePullRefreshListener implements OnRefreshListener {
  final ComposeMessageActivity activity;
  
  ComposePullRefreshListener(ComposeMessageActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onPullStart() {
    this.activity.hideSmileyPanel();
  }
  
  @Override
  public void onRefreshDone(boolean paramBoolean) {
    this.activity.loadMoreMessages();
  }
  
  @Override
  public boolean shouldRequest() {
    return true;
  }
  
  @Override
  public boolean doRequest() {
    return true;
  }
}
