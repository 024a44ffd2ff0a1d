/*
 * Hides the soft keyboard whenever the friend list is touched while some view holds focus. It
 * returns false, so the list still handles the touch itself.
 */
package com.xiaomi.channel.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class ListTouchListener implements View.OnTouchListener {
	final FriendActivity activity;

	ListTouchListener(FriendActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && activity.getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		return false;
	}
}
