/*
 * When the SINA_WEIBO external id is bound, each click toggles sinaSynced and swaps the clicked
 * icon between the pressed and normal drawables. When it is not bound, the click starts binding
 * through the application's SNS manager for its third-party type.
 */
package com.xiaomi.channel.ui;

import android.view.View;
import android.widget.ImageView;

import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.util.MiliaoStatistic;
import com.xiaomi.channel_mface.R;

class SinaWeiboToggleClickListener implements View.OnClickListener {
  final FloatInputActivity activity;
  
  SinaWeiboToggleClickListener(FloatInputActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View v) {
    MiliaoStatistic.recordAction(this.activity, 2011);
    if (this.activity.selfDetail.entry.getExternalIdSettings().isBound("SINA_WEIBO")) {
      FloatInputActivity activity = this.activity;
      // The clicked view must be an ImageView for the casts below.
      activity.sinaSynced = !activity.sinaSynced;
      if (this.activity.sinaSynced) {
        ((ImageView)v).setImageResource(R.drawable.input_sina_icon_pressed);
      } else {
        ((ImageView)v).setImageResource(R.drawable.input_sina_icon);
      } 
    } else {
      CommonApplication application = AppGlobals.getApplication();
      String thirdPartyType = application.getThirdPartyType();
      // Starting a bind does not change sinaSynced, so a click on an unbound account leaves
      // syncing as it was.
      application.getSnsManager().startBind(this.activity, thirdPartyType);
    } 
  }
}
