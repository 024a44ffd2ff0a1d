/*
 * Starts or joins a call from the chat screen. For chatType 1 it calls startVoipCall when
 * supported, and otherwise shows the unsupported reason. Other chats act only when group VoIP is
 * enabled, choosing to join, show or switch based on the current call.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.app.AlertDialog;
import android.view.View;

import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.util.AudioCallUtils;
import com.xiaomi.channel.util.MiliaoStatistic;
import com.xiaomi.channel.util.VoipSupportHelper;
import com.xiaomi.channel_mface.R;

class VoipClickListener
  implements View.OnClickListener
{
  final MucComposeMessageActivity activity;

  VoipClickListener(MucComposeMessageActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(View view)
  {
    if (1 == this.activity.chatType)
    {
      MiliaoStatistic.recordAction(this.activity.appContext, 2034);
      if (this.activity.isVoipSupported())
        this.activity.startVoipCall();
      else
        new AlertDialog.Builder(this.activity).setTitle(R.string.miliao).setMessage(VoipSupportHelper.getVoipUnsupportedReason(this.activity.userStatus, this.activity.appContext)).setPositiveButton(R.string.confirm, null).show();
    }
    else if (this.activity.groupVoipEnabled)
    {
      MyLog.log("VOIP: start to join the group VoIP channel");
      if (this.activity.voipDataModel.isInCall())
      {
        // A current call whose peer is not special is rejected and ended before the group channel
        // is joined.
        if (!this.activity.voipDataModel.isPeerSpecial())
        {
          MyLog.log("VOIP: start to call out, but the caller is still in the call");
          AudioCallUtils.startCallTask(this.activity.voipDataModel.peerId, "reject", AudioCallUtils.getSessionIdForLog(), this.activity.appContext);
          AudioCallUtils.endCallIfActive();
          this.activity.joinGroupVoip();
        }
        else if (this.activity.groupBuddy.accountId.equals(this.activity.voipDataModel.peerId))
          this.activity.showGroupVoip();
        else if (this.activity.voipDataModel.sessionState <= 0)
          this.activity.joinGroupVoip();
        else
          this.activity.confirmSwitchGroupVoip();
      }
      else
      {
        this.activity.joinGroupVoip();
      }
    }
  }
}
