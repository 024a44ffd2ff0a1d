/*
 * Handles a tap anywhere on the last introduction page. If the account is initialized the activity
 * finishes; otherwise the pager and preferences are hidden and loading is shown. Unlike the enter
 * button, it records no statistic.
 */
package com.xiaomi.channel.ui;

import android.view.View;

class LastPageClickListener
  implements View.OnClickListener
{
  final IntroductionPagerAdapter adapter;
  
  LastPageClickListener(IntroductionPagerAdapter adapter)
  {
    this.adapter = adapter;
  }
  
  public void onClick(View v)
  {
    if (this.adapter.activity.accountInitialized)
    {
      this.adapter.activity.finish();
      return;
    }
    this.adapter.activity.pagingControl.setVisibility(View.GONE);
    this.adapter.activity.userPrefView.setVisibility(View.GONE);
    this.adapter.activity.loadingView.setVisibility(View.VISIBLE);
  }
}
