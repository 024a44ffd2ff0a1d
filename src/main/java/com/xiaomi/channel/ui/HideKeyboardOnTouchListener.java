/*
 * Hides the soft keyboard whenever the attached view is touched, provided some view in the
 * activity holds focus.
 */
package com.xiaomi.channel.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class HideKeyboardOnTouchListener implements View.OnTouchListener {
	
	final GroupListActivity activity;
	
	HideKeyboardOnTouchListener(GroupListActivity ctx) { this.activity = ctx; }

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) 
				activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && activity.getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		// Returning false leaves the event unconsumed, so scrolling and clicks on the touched view
		// still work.
		return false;
	}
	
}
