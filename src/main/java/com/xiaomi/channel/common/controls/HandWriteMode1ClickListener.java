/*
 * Click handler that sets the host activity's stamp index to 1; the Mode0 and Mode2 handlers do
 * the same for 0 and 2.
 */
package com.xiaomi.channel.common.controls;

import android.view.View;

class HandWriteMode1ClickListener implements View.OnClickListener {
  final AbstractHandWriteActivity hostActivity;
  
  HandWriteMode1ClickListener(AbstractHandWriteActivity hostActivity) {
    this.hostActivity = hostActivity;
  }

  @Override
  public void onClick(View v) {
    this.hostActivity.setStampIndex(1);
  }
}
