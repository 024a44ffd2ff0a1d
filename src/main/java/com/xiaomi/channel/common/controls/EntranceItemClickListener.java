/*
 * Click handler for one entrance cell that forwards the click to the entry's own listener and does
 * nothing when the entry has none.
 */
package com.xiaomi.channel.common.controls;

import android.view.View;

class EntranceItemClickListener implements View.OnClickListener {
  final HandWriteEntranceAdapter adapter;
  final AbstractHandWriteActivity.HandWriteEntranceItem item;

  EntranceItemClickListener(HandWriteEntranceAdapter adapter, AbstractHandWriteActivity.HandWriteEntranceItem item) {
    this.adapter = adapter;
    this.item = item;
  }
  
  @Override
  public void onClick(View v) {
    if (item.listener != null) {
      item.listener.onClick(v);
    }
  }
}
