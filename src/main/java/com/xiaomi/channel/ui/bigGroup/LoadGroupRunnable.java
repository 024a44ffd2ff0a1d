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
    MucComposeMessageActivity localMucComposeMessageActivity1 = this.activity;
    // If no status comes back, the status summary is set to null rather than left from an earlier
    // query.
    localMucComposeMessageActivity1.statusSummary = this.activity.userStatus != null ? this.activity.userStatus.statusText : null;
    MucComposeMessageActivity localMucComposeMessageActivity2 = this.activity;
    UpdateUiRunnable localUpdateUiRunnable = new UpdateUiRunnable(this);
    localMucComposeMessageActivity2.runOnUiThread(localUpdateUiRunnable);
  }
}
