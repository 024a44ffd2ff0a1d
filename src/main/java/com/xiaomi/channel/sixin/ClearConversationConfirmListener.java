/*
 * Starts a ClearConversationTask through AsyncTaskUtils when the clear-all dialog is confirmed.
 */
package com.xiaomi.channel.sixin;

import android.content.DialogInterface;

import com.xiaomi.channel.common.utils.AsyncTaskUtils;

class ClearConversationConfirmListener
  implements DialogInterface.OnClickListener
{
  final SixinConversationActivity activity;
  
  ClearConversationConfirmListener(SixinConversationActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    AsyncTaskUtils.executeTask(new ClearConversationTask(this), new Void[0]);
  }
}
