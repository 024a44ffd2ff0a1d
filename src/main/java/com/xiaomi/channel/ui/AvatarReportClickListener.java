/*
 * Starts a new AvatarReportTask on every click, because an AsyncTask instance can be executed only
 * once.
 */
package com.xiaomi.channel.ui;

import android.view.View;

class AvatarReportClickListener implements View.OnClickListener {
  final FixAvatarsActivity activity;
  
  AvatarReportClickListener(FixAvatarsActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view) {
    (new AvatarReportTask(this)).execute(new Void[0]);
  }
}
