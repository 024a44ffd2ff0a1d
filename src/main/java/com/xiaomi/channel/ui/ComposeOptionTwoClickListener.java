/*
 * Second option of the attachment dialog. It dismisses the dialog, records a statistic event whose
 * code depends on the chat type, then opens image picking.
 */
package com.xiaomi.channel.ui;

import android.view.View;

import com.xiaomi.channel.openApp.OpenAppDialog;
import com.xiaomi.channel.util.MiliaoStatistic;

class ComposeOptionTwoClickListener implements View.OnClickListener {
  final ComposeMessageActivity activity;
  final OpenAppDialog dialog;
  
  ComposeOptionTwoClickListener(ComposeMessageActivity activity, OpenAppDialog dialog) {
    this.activity = activity;
    this.dialog = dialog;
  }
  
  @Override
  public void onClick(View v) {
    dialog.dismiss();
    // Chat type 8 records 2071; any other type records 2046.
    MiliaoStatistic.recordEvent(this.activity.appContext, this.activity.chatType == 8 ? 2071 : 2046);
    this.activity.pickImage();
  }
}
