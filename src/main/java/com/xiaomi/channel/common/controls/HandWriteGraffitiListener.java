/*
 * Refreshes the host activity's button states whenever the graffiti view reports that its content
 * changed.
 */
package com.xiaomi.channel.common.controls;

class HandWriteGraffitiListener implements GraffitiView.GraffitiListener {
  final AbstractHandWriteActivity hostActivity;  
  
  HandWriteGraffitiListener(AbstractHandWriteActivity hostActivity) {
    this.hostActivity = hostActivity;
  }
  
  @Override
  public void onContentChanged() {
    hostActivity.updateButtonStates();
  }
}
