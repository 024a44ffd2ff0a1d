/*
 * Watches content changes and asks the compose screen's message adapter to redraw. Changes are
 * dispatched on the handler given at construction.
 */
package com.xiaomi.channel.ui;

import android.database.ContentObserver;
import android.os.Handler;

class ComposeMessageObserver extends ContentObserver {
  final ComposeMessageActivity activity;
  
  ComposeMessageObserver(ComposeMessageActivity activity, Handler handler) {
    super(handler);
    this.activity = activity;
  }
  
  @Override
  public void onChange(boolean selfChange) {
    // The adapter may not be set yet, so changes that arrive before it exists are dropped.
    if (this.activity.messageAdapter != null)
      this.activity.messageAdapter.notifyDataSetChanged(); 
  }
}
