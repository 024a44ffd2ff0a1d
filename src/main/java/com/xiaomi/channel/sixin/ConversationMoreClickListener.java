package com.xiaomi.channel.sixin;

import android.app.AlertDialog;
import android.view.View;

import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.util.MiliaoStatistic;
import com.xiaomi.channel_mface.R;

/**
 * Opens the "more" menu for the conversation list and records the action.
 */
class ConversationMoreClickListener
  implements View.OnClickListener
{
  final SixinConversationActivity activity;
  
  ConversationMoreClickListener(SixinConversationActivity paramSixinConversationActivity)
  {
    this.activity = paramSixinConversationActivity;
  }
  
  @Override
  public void onClick(View paramView)
  {
    AlertDialog.Builder localBuilder = new AlertDialog.Builder(this.activity);
    // Choice indices come from the order of R.array.sixin_setting_choices.
    localBuilder.setItems(R.array.sixin_setting_choices, new ConversationMoreChoiceListener(this));
    localBuilder.show();
    MiliaoStatistic.recordAction(AppGlobals.getApplication(), 2260);
  }
}
