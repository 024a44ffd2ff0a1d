/*
 * Push to talk: pressing starts voice talk and locks the screen orientation. Releasing stops talk
 * and restores activity.requestedOrientation.
 */
package com.xiaomi.channel.ui;

import android.view.MotionEvent;
import android.view.View;

class ComposeMessageTouchListener implements View.OnTouchListener {
	final ComposeMessageActivity activity;
	
	ComposeMessageTouchListener(ComposeMessageActivity $activity) {
		activity = $activity;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            activity.startVoiceTalk();
            ComposeMessageActivity.lockOrientation(activity, activity);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            activity.stopVoiceTalk();
            activity.setRequestedOrientation(activity.requestedOrientation);
        }

        // Returning true for every event keeps the following events, including ACTION_UP, coming
        // to this listener after ACTION_DOWN. Other actions are consumed without stopping talk.
        return true;
    }
}
