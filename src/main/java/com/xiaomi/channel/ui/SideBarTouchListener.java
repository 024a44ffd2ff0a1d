/*
 * Maps touches on the blacklist screen's index bar to list positions. The touch height picks one
 * of sectionCount equal slices, the slice is looked up in the buddy cursor, and the list scrolls
 * there while an overlay shows the letter. Down and move events select a slice and up hides the
 * overlay. onTouch always returns false, so the event is not consumed.
 */
package com.xiaomi.channel.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.util.Constants;

class SideBarTouchListener implements View.OnTouchListener {
    final BlacklistManagementActivity activity;
    final TextView overlayView;
    /**
     * Number of equal slices the bar is split into; it starts at the default index length.
     */
    int sectionCount;

    SideBarTouchListener(BlacklistManagementActivity activity,
            TextView overlayView) {
        this.activity = activity;
        this.overlayView = overlayView;
        sectionCount = Constants.indexBarDefaultLength;
    }


    void selectSectionByY(double y) {
        if (null == activity.buddyCursor) {
            return;
        }

        // Each slice is the bar height divided by sectionCount. For example, a 500-pixel bar with
        // 25 sections gives 20-pixel slices, so y = 130 picks slice 6; the result is then clamped
        // to the range 0 to sectionCount - 1.
        int sectionIndex =
                (int) (y / ((double) activity.indexBar.getHeight() / sectionCount));

        if (sectionIndex < 0) {
            sectionIndex = 0;
        }
        if (sectionIndex >= sectionCount) {
            sectionIndex = sectionCount - 1;
        }

        // Bar slices are offset by one from the cursor's sections: slice n looks up section n - 1.
        // Slice 0 is the top entry, which shows a fixed label and scrolls to the top.
        int pos = activity.buddyCursor.getSectionPosition(sectionIndex - 1);

        if (sectionIndex == 0) {
            overlayView.setVisibility(View.VISIBLE);
            overlayView.setText("\u641C");
            activity.getBlacklistView().setSelectionFromTop(0, 0);
        } else if (pos < 0) {
            overlayView.setVisibility(View.GONE);
            activity.getBlacklistView().setSelectionFromTop(0, 0);
        } else {
            char initialChar;
            if (activity.buddyCursor != null && activity.buddyCursor.getCount() > 0) {
                 initialChar = BuddyCache.getInitial(activity.buddyCursor.getDisplayName(pos));
                overlayView.setText(String.valueOf(initialChar).
                        toUpperCase());
                overlayView.setVisibility(View.VISIBLE);
                ListView listView = activity.getBlacklistView();
                // Header views come before cursor rows in the ListView, so their count is added to
                // the cursor position.
                listView.setSelectionFromTop(
                        pos + listView.getHeaderViewsCount(), 0);
            } else {
                overlayView.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            activity.indexBar.setPressed(false);
            overlayView.setVisibility(View.GONE);
        } else if (event.getAction() == MotionEvent.ACTION_DOWN){
            activity.indexBar.setPressed(true);
            double y = event.getY();
            selectSectionByY(y);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE){
            activity.indexBar.setPressed(true);
            double y = event.getY();
            selectSectionByY(y);
        }
        return false;
    }
}
