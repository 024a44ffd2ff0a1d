/*
 * Shows the compose screen's bottom view (0 is View.VISIBLE) and resets the panel weight. It then
 * calls onPanelClosed with 0 and sets the smiley button to the dialog_smiles drawable.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel_mface.R;

class ShowSmilesRunnable implements Runnable {
  final ComposeMessageActivity activity;
  
  ShowSmilesRunnable(ComposeMessageActivity activty) {
    activity = activty;
  }
  
  @Override
  public void run() {
    this.activity.bottomView.setVisibility(0);
    this.activity.resetPanelWeight();
    ComposeMessageActivity.onPanelClosed(this.activity, 0L);
    this.activity.smileyButton.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.dialog_smiles));
  }
}
