/*
 * Touch listener that closes the soft keyboard of AddedMeListActivity.
 */
package com.xiaomi.channel.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Hides the soft keyboard on any touch in AddedMeListActivity. It returns false so the touched
 * view still handles the event.
 */
class AddedMeHideKeyboardOnTouchListener implements View.OnTouchListener {
	final AddedMeListActivity activity;

	AddedMeHideKeyboardOnTouchListener(AddedMeListActivity activity) {
		this.activity = activity;
	}

	public boolean onTouch(View view, MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) this.activity
				.getSystemService("input_method");
		// Without a focused view there is no window token to hide from, so nothing happens.
		// HIDE_NOT_ALWAYS leaves a keyboard open if it was shown with SHOW_FORCED.
		if ((imm != null)
				&& (this.activity.getCurrentFocus() != null))
			imm.hideSoftInputFromWindow(this.activity
					.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		return false;
	}
}
