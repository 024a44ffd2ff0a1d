package com.xiaomi.channel.ui.bigGroup;

import com.xiaomi.channel.common.network.UserStatusQuery;

class LoadGroupRunnable
  implements Runnable
{
  final MucComposeMessageActivity activity;

  LoadGroupRunnable(MucComposeMessageActivity activity)
  {
    this.activity = activity;
  }

  /**
   * Queries the peer's status away from the main thread, then posts the UI update back to it.
   */
  public void run()
  {
    this.activity.userStatus = UserStatusQuery.queryUserStatus(this.activity, this.activity.groupBuddy.accountId);
    // If no status comes back, the status summary is set to null rather than left from an earlier
    // query.
    this.activity.statusSummary = this.activity.userStatus != null ? this.activity.userStatus.statusText : null;
    this.activity.runOnUiThread(new UpdateUiRunnable(this));
  }
}
