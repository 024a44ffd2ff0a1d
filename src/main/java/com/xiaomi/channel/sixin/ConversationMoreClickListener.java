/*
 * Opens the more dialog listing the sixin_setting_choices items, whose picks go to a
 * ConversationMoreChoiceListener.
 */
package com.xiaomi.channel.sixin;

import android.app.AlertDialog;
import android.view.View;

import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.util.MiliaoStatistic;
import com.xiaomi.channel_mface.R;

class ConversationMoreClickListener
  implements View.OnClickListener
{
  final SixinConversationActivity activity;
  
  ConversationMoreClickListener(SixinConversationActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View v)
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
    builder.setItems(R.array.sixin_setting_choices, new ConversationMoreChoiceListener(this));
    builder.show();
    // Statistics action 2260 is recorded on each click, whatever is picked afterwards.
    MiliaoStatistic.recordAction(AppGlobals.getApplication(), 2260);
  }
}
