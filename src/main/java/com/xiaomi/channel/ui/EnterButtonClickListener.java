package com.xiaomi.channel.ui;

import android.view.View;

import com.xiaomi.channel.util.MiliaoStatistic;

class EnterButtonClickListener
  implements View.OnClickListener
{
  final IntroductionPagerAdapter adapter;
  
  EnterButtonClickListener(IntroductionPagerAdapter adapter)
  {
    this.adapter = adapter;
  }
  
  /**
   * Leaves the introduction: finishes if the account is ready, otherwise hides the pages and shows
   * loading; the statistic is recorded either way.
   */
  public void onClick(View v)
  {
    if (this.adapter.activity.accountInitialized)
    {
      this.adapter.activity.finish();
    }
    else
    {
      this.adapter.activity.pagingControl.setVisibility(8);
      this.adapter.activity.userPrefView.setVisibility(8);
      this.adapter.activity.loadingView.setVisibility(0);
    }
    MiliaoStatistic.recordTask(9017, this.adapter.activity);
  }
}
