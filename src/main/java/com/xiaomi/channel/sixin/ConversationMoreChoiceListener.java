package com.xiaomi.channel.sixin;

import android.content.DialogInterface;
import android.content.Intent;

class ConversationMoreChoiceListener
  implements DialogInterface.OnClickListener
{
  final ConversationMoreClickListener moreClickListener;
  
  ConversationMoreChoiceListener(ConversationMoreClickListener paramConversationMoreClickListener)
  {
    this.moreClickListener = paramConversationMoreClickListener;
  }
  
  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // The cases must match the order of R.array.sixin_setting_choices. Reordering the array
    // changes which action runs.
    switch (paramInt)
    {
    default: 
      return;
    case 0: 
      this.moreClickListener.activity.enterBatchDeleteMode();
      return;
    case 1: 
      this.moreClickListener.activity.showClearAllDialog();
      return;
    case 2: 
      Intent localIntent = new Intent(this.moreClickListener.activity, SixinSettingActivity.class);
      this.moreClickListener.activity.startActivity(localIntent);
      return;
    }
  }
}
