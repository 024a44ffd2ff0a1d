/*
 * Third option of the attachment dialog. It dismisses the dialog, records a statistic event whose
 * code depends on the chat type, then starts recording a GIF.
 */
package com.xiaomi.channel.ui;

import android.view.View;

import com.xiaomi.channel.openApp.OpenAppDialog;
import com.xiaomi.channel.util.MiliaoStatistic;

class ComposeOptionThreeClickListener implements View.OnClickListener {
  final ComposeMessageActivity activity;
  final OpenAppDialog dialog;
  
  ComposeOptionThreeClickListener(ComposeMessageActivity activity, OpenAppDialog dialog) {
    this.activity = activity;
    this.dialog = dialog;
  }
  
  @Override
  public void onClick(View v) {
    dialog.dismiss();
    // Chat type 8 records 2072; any other type records 2047.
    MiliaoStatistic.recordEvent(this.activity.appContext, this.activity.chatType == 8 ? 2072 : 2047);
    this.activity.recordGif();
  }
}
