package com.xiaomi.channel.ui;

import android.view.View;

/**
 * Advances the introduction by one page per tap.
 */
class PageClickListener
  implements View.OnClickListener
{
  final IntroductionPagerAdapter adapter;
  
  PageClickListener(IntroductionPagerAdapter paramIntroductionPagerAdapter)
  {
    this.adapter = paramIntroductionPagerAdapter;
  }
  
  public void onClick(View paramView)
  {
    this.adapter.activity.pagingControl.nextPage();
  }
}
