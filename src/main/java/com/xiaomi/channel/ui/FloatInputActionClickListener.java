/*
 * Sends a click on its view to FloatInputActivity.handleBackRequest, so the click takes the same
 * path as a back request.
 */
package com.xiaomi.channel.ui;

import android.view.View;

class FloatInputActionClickListener implements View.OnClickListener {
  final FloatInputActivity activity;
  
  FloatInputActionClickListener(FloatInputActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view) {
    this.activity.handleBackRequest();
  }
}
