/*
 * Scrolls the detail list to the first adapter row, whose list position equals the number of
 * header views.
 */
package com.xiaomi.channel.ui;

class ScrollToFirstReplyRunnable implements Runnable
{
  final WallDetailActivity activity;

  ScrollToFirstReplyRunnable(WallDetailActivity activity)
  {
    this.activity = activity;
  }

  public void run()
  {
    this.activity.getListView().setSelection(this.activity.getListView().getHeaderViewsCount());
  }
}
