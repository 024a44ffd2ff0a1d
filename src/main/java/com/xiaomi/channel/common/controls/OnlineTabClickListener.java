/*
 * Switches the grid to the online tab and attaches the paged adapter in every case. If no page has
 * loaded yet, it starts loading when the network is available; otherwise it shows contentView and
 * a toast.
 */
package com.xiaomi.channel.common.controls;

import android.view.View;
import android.widget.Toast;

import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.utils.CommonUtils;

class OnlineTabClickListener
  implements View.OnClickListener
{
  final BackgroundSelectActivity activity;
  
  OnlineTabClickListener(BackgroundSelectActivity paramBackgroundSelectActivity)
  {
    this.activity = paramBackgroundSelectActivity;
  }
  
  @Override
  public void onClick(View paramView)
  {
    this.activity.tabIndex = 1;
    this.activity.isScrolling = false;
    this.activity.updateTabs();
    if (BackgroundSelectActivity.pagedItems.size() == 0)
    {
      if (CommonUtils.isNetworkAvailable(this.activity))
      {
        // Requests page 0 with 18 items, which matches the full-page count LoadBkgListTask uses to
        // set hasMore.
        this.activity.loadPageAsync(this.activity.sizeType, 0, 18);
        this.activity.gridView.setAdapter(this.activity.pagedAdapter);
        return;
      }
      this.activity.contentView.setVisibility(View.VISIBLE);
      Toast.makeText(this.activity, ResourceIds.networkUnavailable, Toast.LENGTH_SHORT).show();
    }
    this.activity.gridView.setAdapter(this.activity.pagedAdapter);
  }
}
