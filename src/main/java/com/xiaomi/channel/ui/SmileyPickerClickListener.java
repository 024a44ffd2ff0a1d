/*
 * Records a statistic action, then shows a new SmileyDialog tied to the input field. Each click
 * builds a fresh dialog and stores it in expressionPanel, replacing the previous reference.
 */
package com.xiaomi.channel.ui;

import android.view.View;

import com.xiaomi.channel.common.smiley.SmileyDialog;
import com.xiaomi.channel.util.MiliaoStatistic;

class SmileyPickerClickListener implements View.OnClickListener {
  final FloatInputActivity activity;
  
  SmileyPickerClickListener(FloatInputActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View v) {
    MiliaoStatistic.recordAction(this.activity, 2009);
    this.activity.expressionPanel = new SmileyDialog(this.activity, this.activity.inputEdit);
    this.activity.expressionPanel.show();
  }
}
