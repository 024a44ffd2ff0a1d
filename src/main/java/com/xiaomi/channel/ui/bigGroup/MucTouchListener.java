package com.xiaomi.channel.ui.bigGroup;

import android.view.MotionEvent;
import android.view.View;

class MucTouchListener
  implements View.OnTouchListener
{
  final MucComposeMessageActivity activity;

  MucTouchListener(MucComposeMessageActivity activity)
  {
    this.activity = activity;
  }

  public boolean onTouch(View view, MotionEvent event)
  {
    // Action 0 is a press, which starts recording. Action 1 is a release, which stops it and
    // restores the saved orientation; action 3, a cancelled touch, does the same but drops the
    // recording.
    if (event.getAction() == 0)
    {
      this.activity.startVoiceRecord();
      MucComposeMessageActivity.touchDown(activity, this.activity);
    }
    else if ((event.getAction() == 1) || (event.getAction() == 3))
    {
      if (event.getAction() == 3)
        this.activity.voiceRecorder.setCancelled(true);
      this.activity.stopVoiceRecord();
      this.activity.setRequestedOrientation(this.activity.savedOrientation);
    }
    // The event is always consumed, so the view gets no click events.
    return true;
  }
}
