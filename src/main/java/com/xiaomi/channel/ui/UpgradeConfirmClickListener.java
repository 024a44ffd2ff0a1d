/*
 * Starts the download on confirm. Only when startDownload returns true does the activity finish,
 * with result code 2.
 */
package com.xiaomi.channel.ui;

import android.view.View;

class UpgradeConfirmClickListener implements View.OnClickListener {
  final MibaUpgradeActivity activity;
  
  UpgradeConfirmClickListener(MibaUpgradeActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View v) {
    if (MibaUpgradeActivity.startDownload(activity)) {
      activity.setResult(2);
      activity.finish();
    }
  }
}
