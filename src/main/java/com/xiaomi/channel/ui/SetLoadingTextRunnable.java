/*
 * Fills a loading value into the introduction's loading label through a format string. It is a
 * Runnable so the update can be posted to the UI thread.
 */
package com.xiaomi.channel.ui;

import android.widget.TextView;

import com.xiaomi.channel_mface.R;

class SetLoadingTextRunnable
  implements Runnable
{
  final IntroductionActivity activity;
  final String loadingText;
  
  SetLoadingTextRunnable(IntroductionActivity activity, String loadingText)
  {
    this.activity = activity;
    this.loadingText = loadingText;
  }
  
  public void run()
  {
    ((TextView)this.activity.findViewById(R.id.introduction_loading_btn)).setText(String.format(this.activity.getString(R.string.upgrade_tips_last_page_loading), new Object[] { this.loadingText }));
  }
}
