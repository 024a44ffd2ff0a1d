/*
 * Opens the phone contacts invite screen with SNS_TYPE set to "PH", then records a statistic.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.util.MiliaoStatistic;

class PhoneContactsClickListener
  implements View.OnClickListener
{
  final InviteFriendActivity activity;
  
  PhoneContactsClickListener(InviteFriendActivity activity)
  {
    this.activity = activity;
  }
  
  public void onClick(View v)
  {
    Intent intent = new Intent(this.activity, InvitePhoneContactsActivity.class);
    intent.putExtra("SNS_TYPE", "PH");
    this.activity.startActivity(intent);
    MiliaoStatistic.recordStatistic(2396);
  }
}
