/*
 * Hides the keyboard and opens group settings for the activity's groupId, not the buddy's
 * accountId. It does nothing while groupBuddy is null.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.content.Intent;
import android.view.View;

class OpenGroupSettingListener
  implements View.OnClickListener
{
  final MucComposeMessageActivity activity;

  OpenGroupSettingListener(MucComposeMessageActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(View view)
  {
    if (this.activity.groupBuddy != null)
    {
      this.activity.hideSoftInput();
      Intent intent = new Intent(this.activity, GroupSettingActivity.class);
      intent.putExtra("group_Id", this.activity.groupId);
      this.activity.startActivity(intent);
    }
  }
}
