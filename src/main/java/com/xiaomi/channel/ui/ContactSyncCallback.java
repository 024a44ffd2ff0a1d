/*
 * Turns contact sync progress into percentage text for the introduction screen, with onFinished
 * reporting "100%" directly.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.sync.ProgressCallback;

class ContactSyncCallback
  implements ProgressCallback
{
  final IntroductionActivity activity;
  
  ContactSyncCallback(IntroductionActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onFinished()
  {
    this.activity.updateProgress("100%");
  }
  
  @Override
  public void onProgress(float paramFloat)
  {
    // Maps progress 0..1 onto 10..100, truncating toward zero: 0.5 gives 10 + (int)45.0 = 55,
    // shown as "55%".
    this.activity.updateProgress(String.format("%d", new Object[] { Integer.valueOf(10 + (int)(90.0F * paramFloat)) }) + "%");
  }
}
