/*
 * Launches AreaCodeActivity for a result from FindPwdInputFromPhoneActivity; the chosen value
 * returns to that activity tagged with AreaCodeActivity.REQUEST_CODE.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

class AreaCodeClickListener implements View.OnClickListener {
  final FindPwdInputFromPhoneActivity activity;
  
  AreaCodeClickListener(FindPwdInputFromPhoneActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View v) {
    Intent intent = new Intent(activity, AreaCodeActivity.class);
    activity.startActivityForResult(intent, AreaCodeActivity.REQUEST_CODE);
  }
}
