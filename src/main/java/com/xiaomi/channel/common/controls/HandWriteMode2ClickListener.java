/*
 * Click handler that sets the host activity's stamp index to 2; the Mode0 and Mode1 handlers do
 * the same for 0 and 1.
 */
package com.xiaomi.channel.common.controls;

import android.view.View;

class HandWriteMode2ClickListener implements View.OnClickListener {
  final AbstractHandWriteActivity hostActivity;
  
  HandWriteMode2ClickListener(AbstractHandWriteActivity hostActivity) {
    this.hostActivity = hostActivity;
  }

  @Override
  public void onClick(View v) {
    this.hostActivity.setStampIndex(2);
  }
}
