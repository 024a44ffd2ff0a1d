package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.util.MiliaoStatistic;

/**
 * Opens phone contact invitation with SNS_TYPE "PH" and records the statistic.
 */
class PhoneContactsClickListener
  implements View.OnClickListener
{
  final InviteFriendActivity activity;
  
  PhoneContactsClickListener(InviteFriendActivity paramInviteFriendActivity)
  {
    this.activity = paramInviteFriendActivity;
  }
  
  public void onClick(View paramView)
  {
    Intent localIntent = new Intent(this.activity, InvitePhoneContactsActivity.class);
    localIntent.putExtra("SNS_TYPE", "PH");
    this.activity.startActivity(localIntent);
    MiliaoStatistic.recordStatistic(2396);
  }
}
