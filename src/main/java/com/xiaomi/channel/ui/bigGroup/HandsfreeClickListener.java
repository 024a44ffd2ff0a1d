/*
 * Toggles the speaker route for the call. It then relabels the handsfree button and swaps its top
 * icon, choosing both from whether the VoIP model reports video enabled.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.view.View;

import com.xiaomi.channel.util.AudioCallUtils;
import com.xiaomi.channel_mface.R;

class HandsfreeClickListener
  implements View.OnClickListener
{
  final MucComposeMessageActivity activity;

  HandsfreeClickListener(MucComposeMessageActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(View view)
  {
    AudioCallUtils.toggleSpeakerRouteAgain(this.activity.appContext);
    // Label and icon follow voipDataModel.videoEnabled, which is read after the toggle.
    this.activity.handsfreeButton.setText(this.activity.voipDataModel.videoEnabled ? R.string.group_voip_handson : R.string.group_voip_handsfree);
    this.activity.handsfreeButton.setCompoundDrawablesWithIntrinsicBounds(0, this.activity.voipDataModel.videoEnabled ? R.drawable.group_chat_icon_listening_2 : R.drawable.group_chat_icon_listening, 0, 0);
  }
}
