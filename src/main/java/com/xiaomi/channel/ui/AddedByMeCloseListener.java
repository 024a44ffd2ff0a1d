package com.xiaomi.channel.ui;

import android.view.View;

/**
 * Closes the list screen.
 */
class AddedByMeCloseListener implements View.OnClickListener {
  final AddedByMeListActivity activity;
  
  AddedByMeCloseListener(AddedByMeListActivity activty) {
    activity = activty;
  }
  
  @Override
  public void onClick(View paramView) {
    this.activity.finish();
  }
}
