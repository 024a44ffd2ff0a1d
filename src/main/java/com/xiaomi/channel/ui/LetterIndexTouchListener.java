/*
 * Maps touches on the activity's alphabet bar to list positions. The touch height is split into
 * equal sections, and each section jumps the list to the first entry of the matching cursor
 * section. An overlay TextView shows that section's initial while the finger is down and hides on
 * release.
 */
package com.xiaomi.channel.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.util.Constants;

public class LetterIndexTouchListener implements View.OnTouchListener {
	
	final GroupListActivity activity;
	final TextView view;
	int sectionCount;
	
	LetterIndexTouchListener(GroupListActivity ctx, TextView tv) {
		this.activity = ctx;
		this.view = tv;
		// The section count is fixed at construction, and every bar slice is computed from it.
		this.sectionCount = Constants.indexBarDefaultLength;
	}
	
	void scrollToY(double y) {
		if (activity.mCursor != null) {
	        // Each section gets the bar height divided by sectionCount. For example, with a 540px
	        // bar and 27 sections each slice is 20px, so y=45 becomes section 2. Values outside
	        // the bar are clamped into 0..sectionCount-1.
	        int sectionId = (int)((double)y / ((double)activity.mAlphabetScroller.getHeight()/(double)sectionCount));
	        if (sectionId < 0) {
	            sectionId = 0;
	        }
	        if (sectionId >= sectionCount) {
	            sectionId = sectionCount - 1;
	        }
	        // Bar section k maps to cursor section k-1. Bar section 0 is the search slot, and its
	        // branch ignores pos.
	        int pos = activity.mCursor.getSectionPosition(sectionId - 1);
            // The top slot shows a fixed label and scrolls to the very start.
            if (sectionId == 0) {
                view.setVisibility(View.VISIBLE);
                view.setText("搜");
                activity.getPinnedListView().setSelectionFromTop(0, 0);
            } else {
                // A negative position is treated as a section with no entries, so the overlay
                // hides and the list returns to the top.
                if (pos < 0) {
                    view.setVisibility(View.GONE);
                    activity.getPinnedListView().setSelectionFromTop(0, 0);
                } else {
                    if (activity.mCursor == null || activity.mCursor.getCount() == 0) {
                        view.setVisibility(View.GONE);
                    } else {
                        char initial = BuddyCache.getInitial(activity.mCursor.getDisplayName(pos));
                        view.setText(String.valueOf(initial).toUpperCase());
                        view.setVisibility(View.VISIBLE);
                        // List header views sit before the adapter rows, so their count is added
                        // to reach the cursor's row.
                        activity.getPinnedListView().setSelectionFromTop(
                                pos + activity.getPinnedListView().getHeaderViewsCount(), 0);
                    }
                }
            }
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (activity.mCursor != null) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				activity.mAlphabetScroller.setPressed(false);
				view.setVisibility(View.GONE);
			} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
				activity.mAlphabetScroller.setPressed(true);
				scrollToY((double)event.getY());
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				activity.mAlphabetScroller.setPressed(true);
				scrollToY((double)event.getY());
			}
		}
		// Not consuming the event lets the bar still get its normal touch handling.
		return false;
	}
	
}
