/*
 * Click handler that leaves drawing: when the graffiti view holds strokes or a bitmap it first
 * shows a confirmation dialog whose handler switches to mode 0 and clears the view; otherwise it
 * switches to mode 0 at once.
 */
package com.xiaomi.channel.common.controls;

import android.view.View;

import com.xiaomi.channel.common.ResourceIds;

class HandWriteSaveClickListener implements View.OnClickListener {
  final AbstractHandWriteActivity hostActivity;
  
  HandWriteSaveClickListener(AbstractHandWriteActivity hostActivity) {
    this.hostActivity = hostActivity;
  }

  @Override
  public void onClick(View v) {
    if (hostActivity.graffitiView.hasItems() || hostActivity.graffitiView.hasBitmap()) {
      hostActivity.showConfirmDialog(
          ResourceIds.confirmDiscardHandWrite,
          new HandWriteConfirmDialogListener(HandWriteSaveClickListener.this));
    } else {
      hostActivity.setMode(0);
    }
  }
}
