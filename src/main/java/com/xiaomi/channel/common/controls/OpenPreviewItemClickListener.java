/*
 * Opens the preview screen for the tapped grid position, passing the current tab, position, size
 * type and current background path. Request code 0 keeps this result apart from the image picker's
 * code 1.
 */
package com.xiaomi.channel.common.controls;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class OpenPreviewItemClickListener
  implements AdapterView.OnItemClickListener
{
  final BackgroundSelectActivity activity;
  
  OpenPreviewItemClickListener(BackgroundSelectActivity paramBackgroundSelectActivity)
  {
    this.activity = paramBackgroundSelectActivity;
  }
  
  @Override
  public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    Intent localIntent = new Intent(this.activity, PreviewBackgroundActivity.class);
    localIntent.putExtra("extra_current_tab", this.activity.tabIndex);
    // The position indexes whichever list the current tab is showing.
    localIntent.putExtra("extra_current_index", paramInt);
    localIntent.putExtra("extra_current_size_type", this.activity.sizeType);
    localIntent.putExtra("extra_current_bkg_path", this.activity.currentPath);
    this.activity.startActivityForResult(localIntent, 0);
  }
}
