/*
 * Blocks the chat's target account in the background. On success it reloads that conversation's
 * messages, shows a confirmation toast and closes the compose screen. On failure nothing changes
 * on screen.
 */
package com.xiaomi.channel.sixin;

import android.os.AsyncTask;
import android.widget.Toast;

import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.common.network.friend.FriendBlocker;
import com.xiaomi.channel_mface.R;

class BlockUserTask extends AsyncTask<Void, Void, Boolean> {
  final ConfirmBlockListener parent;

  BlockUserTask(ConfirmBlockListener parent) {
    this.parent = parent;
  }

  protected Boolean blockUser(Void... params) {
    // The current user's id from the account singleton is what goes to the blocker as its token
    // argument.
    String token = XiaoMiAccount.getInstance(parent.parent.activity.context)
        .getUserId();
    return FriendBlocker.blockFriend(parent.parent.activity.context,
        parent.parent.activity.targetAccount, token);
  }

  protected void onBlockResult(Boolean result) {
    // This runs on the main thread through onPostExecute, so the activity can be touched here.
    if (result) {
      SixinManager.getInstance().loadMessages(parent.parent.activity.context,
          parent.parent.activity.targetAccount, false);
      Toast.makeText(parent.parent.activity.context,
          parent.parent.activity.context
              .getString(R.string.sixin_block_success),
          Toast.LENGTH_SHORT).show();
      parent.parent.activity.finish();
    }
    super.onPostExecute(result);
  }

  @Override
  protected Boolean doInBackground(Void... params) {
    return blockUser(params);
  }

  @Override
  protected void onPostExecute(Boolean result) {
    onBlockResult(result);
  }
}
