/*
 * Handles the refresh button. It clears the search, reruns the contact query with no filter and
 * swaps the new cursor into the adapter.
 */
package com.xiaomi.channel.ui;

import android.database.Cursor;
import android.view.View;

class InviteLocalRefreshClickListener
  implements View.OnClickListener
{
  final InviteLocalFriendActivity activity;
  
  InviteLocalRefreshClickListener(InviteLocalFriendActivity activity)
  {
    this.activity = activity;
  }
  
  public void onClick(View v)
  {
    this.activity.resetSearch();
    Cursor cursor = this.activity.queryContacts(0, null);
    this.activity.adapter.changeCursor(cursor);
  }
}
