/*
 * Opens the subscription list screen with no extras, then records a statistic.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.util.MiliaoStatistic;

class SubscriptionClickListener
  implements View.OnClickListener
{
  final InviteFriendActivity activity;
  
  SubscriptionClickListener(InviteFriendActivity activity)
  {
    this.activity = activity;
  }
  
  public void onClick(View view)
  {
    Intent intent = new Intent(this.activity, SubscriptionListActivity.class);
    this.activity.startActivity(intent);
    MiliaoStatistic.recordStatistic(2397);
  }
}
