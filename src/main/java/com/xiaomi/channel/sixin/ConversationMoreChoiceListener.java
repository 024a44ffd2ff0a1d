/*
 * Acts on the pick made in the more dialog, by position in sixin_setting_choices: 0 enters batch
 * delete mode, 1 shows the clear-all dialog and 2 opens SixinSettingActivity.
 */
package com.xiaomi.channel.sixin;

import android.content.DialogInterface;
import android.content.Intent;

class ConversationMoreChoiceListener
  implements DialogInterface.OnClickListener
{
  final ConversationMoreClickListener moreClickListener;
  
  ConversationMoreChoiceListener(ConversationMoreClickListener moreClickListener)
  {
    this.moreClickListener = moreClickListener;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    switch (which)
    {
    // Any other position closes the dialog without doing anything.
    default: 
      return;
    case 0: 
      this.moreClickListener.activity.enterBatchDeleteMode();
      return;
    case 1: 
      this.moreClickListener.activity.showClearAllDialog();
      return;
    case 2: 
      Intent intent = new Intent(this.moreClickListener.activity, SixinSettingActivity.class);
      this.moreClickListener.activity.startActivity(intent);
      return;
    }
  }
}
