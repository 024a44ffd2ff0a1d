/*
 * Opens the name card screen for the chat's target account when its view is tapped, then records a
 * statistics action.
 */
package com.xiaomi.channel.sixin;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.common.namecard.NameCardActivity;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.util.MiliaoStatistic;

class NameCardClickListener implements View.OnClickListener {
  final SixinComposeActivity activity;

  NameCardClickListener(SixinComposeActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View v){
    Intent i = new Intent(activity.context, NameCardActivity.class);
    // CLEAR_TOP brings an existing name card activity in the task to the front and closes anything
    // above it, instead of stacking a new copy.
    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    i.putExtra("account", JIDUtils.toXiaomiJid(activity.targetAccount));
    activity.context.startActivity(i);
    MiliaoStatistic.recordAction(AppGlobals.getApplication(), 2263);
  }
}
