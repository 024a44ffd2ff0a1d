package com.xiaomi.channel.ui.bigGroup;

import android.view.MotionEvent;
import android.view.View;

class MucTouchListener
  implements View.OnTouchListener
{
  final MucComposeMessageActivity activity;

  MucTouchListener(MucComposeMessageActivity paramMucComposeMessageActivity)
  {
    this.activity = paramMucComposeMessageActivity;
  }

  public boolean onTouch(View paramView, MotionEvent paramMotionEvent)
  {
    // Action 0 is a press, which starts recording. Action 1 is a release, which stops it and
    // restores the saved orientation.
    if (paramMotionEvent.getAction() == 0)
    {
      this.activity.startVoiceRecord();
      MucComposeMessageActivity.touchDown(activity, this.activity);
    }
    else if (paramMotionEvent.getAction() == 1)
    {
      this.activity.stopVoiceRecord();
      this.activity.setRequestedOrientation(this.activity.savedOrientation);
    }
    // The event is always consumed, so the view gets no click events.
    return true;
  }
}
