/*
 * Handles the enter button on the last introduction page. If the account is initialized the
 * activity finishes; otherwise the pager and preference views are hidden and the loading view is
 * shown. A statistic is recorded in both cases.
 */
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
  
  public void onClick(View v)
  {
    if (this.adapter.activity.accountInitialized)
    {
      this.adapter.activity.finish();
    }
    else
    {
      this.adapter.activity.pagingControl.setVisibility(View.GONE);
      this.adapter.activity.userPrefView.setVisibility(View.GONE);
      this.adapter.activity.loadingView.setVisibility(View.VISIBLE);
    }
    MiliaoStatistic.recordTask(9017, this.adapter.activity);
  }
}
