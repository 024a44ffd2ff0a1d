/*
 * Starts a Renren invite. If the owner has "RE" bound, it opens the SNS friend list for it and
 * records a statistic. Otherwise it starts binding through the application's SNS manager.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.providers.WifiMessage$Buddy;
import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel.util.MiliaoStatistic;

class RenrenInviteClickListener
  implements View.OnClickListener
{
  final InviteFriendActivity activity;
  
  RenrenInviteClickListener(InviteFriendActivity activity)
  {
    this.activity = activity;
  }
  
  public void onClick(View v)
  {
    // The owner detail is read through the activity's context; a null anywhere along this call
    // chain throws.
    if (WifiMessage$Buddy.getOwnerDetailFromContext(this.activity).entry.getExternalIdSettings().isBound("RE"))
    {
      Intent intent = new Intent(this.activity, InviteSnsFriendListActivity.class);
      intent.putExtra("SNS_TYPE", "RE");
      this.activity.startActivity(intent);
      MiliaoStatistic.recordStatistic(2399);
      return;
    }
    AppGlobals.getApplication().getSnsManager().bindSns(this.activity, "RE");
  }
}
