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

	AddedMeHideKeyboardOnTouchListener(AddedMeListActivity paramAddedMeListActivity) {
		this.activity = paramAddedMeListActivity;
	}

	public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
		InputMethodManager localInputMethodManager = (InputMethodManager) this.activity
				.getSystemService("input_method");
		if ((localInputMethodManager != null)
				&& (this.activity.getCurrentFocus() != null))
			localInputMethodManager.hideSoftInputFromWindow(this.activity
					.getCurrentFocus().getWindowToken(), 2);
		return false;
	}
}
