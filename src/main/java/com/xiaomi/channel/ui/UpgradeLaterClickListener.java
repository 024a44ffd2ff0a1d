/*
 * Closes the upgrade screen with result code 1, distinct from the code 2 set after a started
 * download.
 */
package com.xiaomi.channel.ui;

import android.view.View;

class UpgradeLaterClickListener implements View.OnClickListener {
  final MibaUpgradeActivity activity;
  
  UpgradeLaterClickListener(MibaUpgradeActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View v) {
    activity.setResult(1);
    activity.finish();
  }
}
