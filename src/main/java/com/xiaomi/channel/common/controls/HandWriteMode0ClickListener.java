/*
 * Click handler that sets the host activity's stamp index to 0; the Mode1 and Mode2 handlers do
 * the same for 1 and 2.
 */
package com.xiaomi.channel.common.controls;

import android.view.View;

class HandWriteMode0ClickListener implements View.OnClickListener {
  final AbstractHandWriteActivity hostActivity;
  
  HandWriteMode0ClickListener(AbstractHandWriteActivity hostActivity) {
    this.hostActivity = hostActivity;
  }

  @Override
  public void onClick(View v) {
    this.hostActivity.setStampIndex(0);
  }
}
