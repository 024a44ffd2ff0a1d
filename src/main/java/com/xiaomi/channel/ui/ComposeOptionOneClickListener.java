/*
 * First option of the attachment dialog. It dismisses the dialog, records a statistic event whose
 * code depends on the chat type, then starts taking a photo.
 */
package com.xiaomi.channel.ui;

import android.view.View;

import com.xiaomi.channel.openApp.OpenAppDialog;
import com.xiaomi.channel.util.MiliaoStatistic;

class ComposeOptionOneClickListener implements View.OnClickListener {
  final ComposeMessageActivity activity;
  final OpenAppDialog dialog;
  
  ComposeOptionOneClickListener(ComposeMessageActivity activity, OpenAppDialog dialog) {
    this.activity = activity;
    this.dialog = dialog;
  }
  
  @Override
  public void onClick(View v) {
    dialog.dismiss();
    // Chat type 8 records 2070; any other type records 2045.
    MiliaoStatistic.recordEvent(this.activity.appContext, this.activity.chatType == 8 ? 2070 : 2045);
    this.activity.takePhoto();
  }
}
