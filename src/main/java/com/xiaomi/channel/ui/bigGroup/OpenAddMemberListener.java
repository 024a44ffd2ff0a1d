/*
 * Opens group settings straight to adding members, passing the group buddy's accountId as
 * "group_Id". A tap before groupBuddy is set does nothing.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.content.Intent;
import android.view.View;

class OpenAddMemberListener
  implements View.OnClickListener
{
  final MucComposeMessageActivity activity;

  OpenAddMemberListener(MucComposeMessageActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(View view)
  {
    if (this.activity.groupBuddy != null)
    {
      String groupAccount = this.activity.groupBuddy.accountId;
      Intent intent = new Intent(this.activity, GroupSettingActivity.class);
      intent.putExtra("group_Id", groupAccount);
      intent.putExtra("goto_add_group_member", true);
      this.activity.startActivity(intent);
    }
  }
}
