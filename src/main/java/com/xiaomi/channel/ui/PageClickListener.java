/*
 * Tapping an image page of the introduction moves the pager forward one page.
 */
package com.xiaomi.channel.ui;

import android.view.View;

class PageClickListener
  implements View.OnClickListener
{
  final IntroductionPagerAdapter adapter;
  
  PageClickListener(IntroductionPagerAdapter adapter)
  {
    this.adapter = adapter;
  }
  
  public void onClick(View v)
  {
    this.adapter.activity.pagingControl.nextPage();
  }
}
