/*
 * Binds a FriendActivity and a keyword into a click handler, so any click, whatever the view,
 * calls SearchFriendActivity.startSearch with them.
 */
package com.xiaomi.channel.ui;

import android.view.View;

/**
 * Starts a friend search for the keyword fixed when the listener was made.
 */
class FriendListSearchFriendClickListener implements View.OnClickListener {
  final FriendActivity activity;
  
  final String keyword;
  
  FriendListSearchFriendClickListener(FriendActivity activity, String keyword) {
    this.activity = activity;
    this.keyword = keyword;
  }
  
  @Override
  public void onClick(View v) {
    SearchFriendActivity.startSearch(this.activity, this.keyword);
  }
}
