package com.xiaomi.channel.ui;

import com.xiaomi.channel.providers.WifiMessage$Buddy;
import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel.util.MiliaoStatistic;

/**
 * When the account is bound, lists friends to invite; otherwise starts binding it and records
 * nothing.
 */
class RenrenInviteClickListener
  implements View.OnClickListener
{
  final InviteFriendActivity activity;
  
  RenrenInviteClickListener(InviteFriendActivity paramInviteFriendActivity)
  {
    this.activity = paramInviteFriendActivity;
  }
  
  public void onClick(View paramView)
  {
    if (WifiMessage$Buddy.getOwnerDetailFromContext(this.activity).entry.getExternalIdSettings().isBound("RE"))
    {
      Intent localIntent = new Intent(this.activity, InviteSnsFriendListActivity.class);
      localIntent.putExtra("SNS_TYPE", "RE");
      this.activity.startActivity(localIntent);
      MiliaoStatistic.recordStatistic(2399);
      return;
    }
    AppGlobals.getApplication().getSnsManager().bindSns(this.activity, "RE");
  }
}
