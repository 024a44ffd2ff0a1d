/*
 * Calls notifyDataSetChanged on the list item's adapter; run it on the UI thread.
 */
package com.xiaomi.channel.ui;

class RefreshAdapterRunnable implements Runnable {
  final MessageListItem listItem;
  
  RefreshAdapterRunnable(MessageListItem listItem) {
    this.listItem = listItem;
  }
  
  @Override
  public void run() {
    listItem.adapter.notifyDataSetChanged();
  }
}
