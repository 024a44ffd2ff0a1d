/*
 * Turns touches on the friend screen's index bar into list jumps. Down and move events mark the
 * bar pressed and map the touch height to a slot. The first two slots jump to the last two header
 * rows, the last slot to the row after the last friend, and the others to the first friend of a
 * letter section, while a hint view shows a mark for the slot. An up event hides the hint and
 * unpresses the bar.
 */
package com.xiaomi.channel.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.util.Constants;

import java.util.Locale;

class AlphabetTouchListener implements View.OnTouchListener {
	final FriendActivity activity;
	final TextView hintView;

	protected final int sectionCount;

	AlphabetTouchListener(FriendActivity activity, TextView hintView) {
		this.activity = activity;
		this.hintView = hintView;

		sectionCount = Constants.indexBarSystemLength;
	}

	void scrollToLetter(double y) {
		// Each slot is an equal share of the bar's height, so with a 280-pixel bar and 28 slots a
		// touch at y 35 gives 35 / 10 = slot 3. Touches outside the bar are clamped into 0 to
		// sectionCount - 1 below.
		int letter = (int) (y / ((double) activity.alphabetScroller.getHeight() / sectionCount));
		if (letter < 0) {
			letter = 0;
		}
		if (letter >= sectionCount) {
			letter = sectionCount - 1;
		}

		if (letter == 0) {
			hintView.setVisibility(View.VISIBLE);
			hintView.setText("搜");
			activity.getListView().setSelectionFromTop(
					activity.getListView().getHeaderViewsCount() - 2, 0);
		} else if (letter == 1) {
			hintView.setVisibility(View.VISIBLE);
			hintView.setText("系");
			activity.getListView().setSelectionFromTop(
					activity.getListView().getHeaderViewsCount() - 1, 0);
		} else if (letter == sectionCount - 1) {
			hintView.setText("黑");
			activity.getListView().setSelection(
					activity.cursor.getCount() + activity.getListView().getHeaderViewsCount());
		} else {
			// Slots from 2 up are letter sections, so slot 3 asks the cursor for section 1. A
			// negative position leaves both the list and the hint unchanged.
			letter -= 2;
			int pos = activity.cursor.getSectionPosition(letter);
			if (pos >= 0) {
				char c = BuddyCache.getInitial(activity.cursor.getDisplayName(pos));
				hintView.setText(String.valueOf(c).toUpperCase(Locale.ENGLISH));
				hintView.setVisibility(View.VISIBLE);
				activity.getListView().setSelectionFromTop(
						pos + activity.getListView().getHeaderViewsCount(), 0);
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			activity.alphabetScroller.setPressed(false);
			hintView.setVisibility(View.GONE);
		} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
			activity.alphabetScroller.setPressed(true);
			scrollToLetter(event.getY());
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			activity.alphabetScroller.setPressed(true);
			scrollToLetter(event.getY());
		}
		// Returning false leaves the event unconsumed, so the bar's own touch handling still runs.
		return false;
	}
}
