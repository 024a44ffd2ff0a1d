/*
 * Starts SearchFriendActivity from the invite screen, then records statistic 2121. The statistic
 * is recorded after startActivity returns, so it counts every click whether or not a search
 * follows.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.util.MiliaoStatistic;

/**
 * Opens friend search and records the statistic.
 */
class InviteSearchFriendClickListener
  implements View.OnClickListener
{
  final InviteFriendActivity activity;
  
  InviteSearchFriendClickListener(InviteFriendActivity paramInviteFriendActivity)
  {
    this.activity = paramInviteFriendActivity;
  }
  
  public void onClick(View paramView)
  {
    Intent localIntent = new Intent(this.activity, SearchFriendActivity.class);
    this.activity.startActivity(localIntent);
    MiliaoStatistic.recordStatistic(2121);
  }
}
