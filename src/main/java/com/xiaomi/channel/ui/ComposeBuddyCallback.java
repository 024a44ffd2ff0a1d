/*
 * Handles the result of a buddy request made from the compose screen. A nonzero error is treated
 * as a string resource id and shown as a toast. On success, the compose screen is reopened for the
 * returned buddy id.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.providers.WifiMessage$Buddy;
import com.xiaomi.channel.sync.ResultCallback;

class ComposeBuddyCallback implements ResultCallback {
  final ComposeMessageActivity activity;
  
  ComposeBuddyCallback(ComposeMessageActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onCancel() {}
  
  @Override
  public void onComplete(int error, long buddyId) {
    if (error != 0) {
      CommonUtils.showToast(this.activity.getString(error), this.activity);
      return;
    } 
    // The current screen is finished before the new one starts, so the chat for the resolved
    // account replaces it. onCancel does nothing.
    this.activity.finish();
    String accountId = WifiMessage$Buddy.getDetailById(buddyId, this.activity).entry.accountId;
    this.activity.startActivity(ComposeMessageActivity.createIntent(this.activity, accountId));
  }
}
