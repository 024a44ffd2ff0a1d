/*
 * Reports the outcome of an add-friend request back to the calling screen and then always closes
 * the activity.
 */
package com.xiaomi.channel.common.controls;

import android.content.Intent;

import com.xiaomi.channel.common.network.friend.OnResultListener;

class AddFriendResultCallback implements OnResultListener
{
  final AddFriendActivity activity;
  
  AddFriendResultCallback(AddFriendActivity paramAddFriendActivity)
  {
    this.activity = paramAddFriendActivity;
  }
  
  @Override
  public void onResult(int paramInt)
  {
    Intent localIntent = new Intent();
    // The "result" extra is true only when the code is exactly 0; any other code, including
    // negative ones, gives false.
    localIntent.putExtra("result", paramInt == 0);
    // -1 is RESULT_OK. It is sent for failures too, so callers must read the "result" extra.
    this.activity.setResult(-1, localIntent);
    this.activity.finish();
  }
}
