/*
 * Opens InviteFriendActivity when the attached view is clicked, using an explicit intent started
 * from the held list activity. The list activity is not finished.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

class AddedByMeInviteClickListener implements View.OnClickListener {
  final AddedByMeListActivity activity;
  
  AddedByMeInviteClickListener(AddedByMeListActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View v) {
    Intent localIntent = new Intent(this.activity, InviteFriendActivity.class);
    this.activity.startActivity(localIntent);
  }
}
