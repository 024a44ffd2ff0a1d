/*
 * Closes the added-by-me list screen when the attached view is clicked, by finishing the activity
 * it holds.
 */
package com.xiaomi.channel.ui;

import android.view.View;

class AddedByMeCloseListener implements View.OnClickListener {
  final AddedByMeListActivity activity;
  
  AddedByMeCloseListener(AddedByMeListActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View v) {
    this.activity.finish();
  }
}
