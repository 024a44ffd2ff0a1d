/*
 * Switches the grid to the local tab by setting tabIndex to 0 and clearing the scrolling flag, so
 * thumbnails bind at once. It then restyles the tabs, attaches the local adapter and hides
 * contentView.
 */
package com.xiaomi.channel.common.controls;

import android.view.View;

class LocalTabClickListener
  implements View.OnClickListener
{
  final BackgroundSelectActivity activity;
  
  LocalTabClickListener(BackgroundSelectActivity paramBackgroundSelectActivity)
  {
    this.activity = paramBackgroundSelectActivity;
  }
  
  @Override
  public void onClick(View paramView)
  {
    this.activity.tabIndex = 0;
    this.activity.isScrolling = false;
    this.activity.updateTabs();
    this.activity.gridView.setAdapter(this.activity.adapter);
    this.activity.contentView.setVisibility(View.GONE);
  }
}
