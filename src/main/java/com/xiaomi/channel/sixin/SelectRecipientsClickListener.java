/*
 * Opens RecipientsSelectActivity so the user can pick recipients, and records statistics action
 * 2259.
 */
package com.xiaomi.channel.sixin;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.ui.RecipientsSelectActivity;
import com.xiaomi.channel.util.MiliaoStatistic;

class SelectRecipientsClickListener
  implements View.OnClickListener
{
  final SixinConversationActivity activity;
  
  SelectRecipientsClickListener(SixinConversationActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View v)
  {
    Intent intent = new Intent(this.activity, RecipientsSelectActivity.class);
    // Types and modes are parallel arrays: type 5 and type 4 each get mode 0.
    intent.putExtra("extra_selected_types", new int[] { 5, 4 });
    intent.putExtra("extra_selected_modes", new int[] { 0, 0 });
    // DEFAULT_MAX_SELECTION is used as the request code, so the activity's result handling must
    // match that value.
    this.activity.startActivityForResult(intent, RecipientsSelectActivity.DEFAULT_MAX_SELECTION);
    MiliaoStatistic.recordAction(AppGlobals.getApplication(), 2259);
  }
}
