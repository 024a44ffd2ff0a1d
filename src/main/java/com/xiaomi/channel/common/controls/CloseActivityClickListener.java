/*
 * Click handler that only finishes the background picker activity; it sets no result here.
 */
package com.xiaomi.channel.common.controls;

import android.view.View;

class CloseActivityClickListener
  implements View.OnClickListener
{
  final BackgroundSelectActivity activity;
  
  CloseActivityClickListener(BackgroundSelectActivity paramBackgroundSelectActivity)
  {
    this.activity = paramBackgroundSelectActivity;
  }
  
  @Override
  public void onClick(View paramView)
  {
    this.activity.finish();
  }
}
