/*
 * Starts a Sina Weibo invite. If the owner has "SINA_WEIBO" bound, it opens the SNS friend list
 * for it and records a statistic. Otherwise it starts binding through the application's SNS
 * manager.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.providers.WifiMessage$Buddy;
import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel.util.MiliaoStatistic;

class SinaWeiboInviteClickListener
  implements View.OnClickListener
{
  final InviteFriendActivity activity;
  
  SinaWeiboInviteClickListener(InviteFriendActivity activity)
  {
    this.activity = activity;
  }
  
  public void onClick(View view)
  {
    // The owner detail is read through the activity's context; a null anywhere along this call
    // chain throws.
    if (WifiMessage$Buddy.getOwnerDetailFromContext(this.activity).entry.getExternalIdSettings().isBound("SINA_WEIBO"))
    {
      Intent intent = new Intent(this.activity, InviteSnsFriendListActivity.class);
      intent.putExtra("SNS_TYPE", "SINA_WEIBO");
      this.activity.startActivity(intent);
      MiliaoStatistic.recordStatistic(2398);
      return;
    }
    AppGlobals.getApplication().getSnsManager().bindSns(this.activity, "SINA_WEIBO");
  }
}
