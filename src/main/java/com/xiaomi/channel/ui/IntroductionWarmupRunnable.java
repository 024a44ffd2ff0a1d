/*
 * Starts a group sync through the GroupManager instance for the introduction activity, on
 * whichever thread runs it.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.sync.GroupManager;

class IntroductionWarmupRunnable
  implements Runnable
{
  final IntroductionActivity activity;
  
  IntroductionWarmupRunnable(IntroductionActivity activity)
  {
    this.activity = activity;
  }
  
  public void run()
  {
    GroupManager.getInstance(this.activity).syncGroups();
  }
}
