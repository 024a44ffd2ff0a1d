/*
 * Runs press-to-talk recording on the voice button. Each touch event goes to the activity's
 * voiceRecorder, and this listener adds orientation locking, hint text and cancel detection around
 * it. It returns true on every path, so the event is always consumed.
 */
package com.xiaomi.channel.sixin;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel_mface.R;

class VoiceTouchListener implements View.OnTouchListener{
	final SixinComposeActivity activity;

	VoiceTouchListener(SixinComposeActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A press is refused with a toast when the SD card is unmounted, shared or full. The press
		// then returns before reaching the recorder.
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			if(CommonUtils.isSdCardUnmounted() || CommonUtils.isSdCardShared()) {
				Toast.makeText(this.activity.getApplicationContext(),
							this.activity.getString(R.string.SDcard_tip_when_send_voice),
							Toast.LENGTH_SHORT).show();
				return true;
			}

			if(CommonUtils.isSdCardFull()) {
				Toast.makeText(this.activity,
					R.string.SDcard_tip_is_full_when_voice, Toast.LENGTH_SHORT).show();
				return true;
			}
		}

		activity.voiceRecorder.handleTouch(v,event);

		switch(event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// The orientation is locked on press so it cannot change while recording.
				activity.lockOrientation();
				activity.recordHintView.setText(R.string.pls_talk);
				break;

			case MotionEvent.ACTION_UP:
				// On release, the orientation stored in originalOrientation is restored.
				// stopRecording receives true exactly when the lift point falls in REGION_CANCEL.
				activity.setRequestedOrientation(activity.originalOrientation);
				activity.voiceRecorder
						.stopRecording(this.activity.getTouchRegion((int) event.getRawX(), (int) event.getRawY()) == SixinComposeActivity.REGION_CANCEL);
				break;

			case MotionEvent.ACTION_MOVE:
			// A move and a secondary pointer lifting both update the tracked touch position from
			// raw screen coordinates.
			case MotionEvent.ACTION_POINTER_UP:
				activity.updateTouchPosition((int) event.getRawX(), (int) event.getRawY());
				break;

			default:
				break;
		}

		return true;
	}
}
