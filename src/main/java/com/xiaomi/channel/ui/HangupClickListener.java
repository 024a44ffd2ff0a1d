package com.xiaomi.channel.ui;

import android.view.View;

/**
 * Listener for hang up on click.
 */
class HangupClickListener implements View.OnClickListener {
    final AudioCallActivity activity;
    /**
     * Constructor with activity as arguments.
     * @param activity The activity hosting the listener.
     */
   HangupClickListener(AudioCallActivity activity) {
        this.activity = activity;
   }
   @Override
   public void onClick(View v) {
           // Same as StatisticHangupClickListener but without recording an event.
           activity.dropCall();
   }
}
