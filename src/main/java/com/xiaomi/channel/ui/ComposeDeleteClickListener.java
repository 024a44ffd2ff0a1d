/*
 * When a dialog button is pressed, hands the text captured at construction to the compose screen's
 * access$12900 method. Which button was pressed is ignored.
 */
package com.xiaomi.channel.ui;

import android.content.DialogInterface;

class ComposeDeleteClickListener implements DialogInterface.OnClickListener {
  final ComposeMessageActivity activity;
  
  final String text;
  
  ComposeDeleteClickListener(ComposeMessageActivity activity, String text) {
    this.activity = activity;
    this.text = text;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which) {
    ComposeMessageActivity.access$12900(this.activity, this.text);
  }
}
