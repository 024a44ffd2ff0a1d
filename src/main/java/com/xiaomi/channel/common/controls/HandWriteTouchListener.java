/*
 * Returns true for every touch event, so the view it is attached to consumes all touches and they
 * go no further.
 */
package com.xiaomi.channel.common.controls;

import android.view.MotionEvent;
import android.view.View;

class HandWriteTouchListener implements View.OnTouchListener {

	final AbstractHandWriteActivity activity;

	HandWriteTouchListener(AbstractHandWriteActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		return true;
	}
}
