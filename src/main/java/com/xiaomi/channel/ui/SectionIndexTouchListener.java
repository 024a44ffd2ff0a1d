/*
 * Touch handler for the index bar in RecipientsSelectActivity. A press or drag on mExpandPanel
 * maps the touch y to one of Constants.indexBarDotLength slots, shows that slot's label in
 * letterView and scrolls the list to it; lifting the finger hides the label. The first two slots
 * are fixed entries that scroll to the top, and later slots map to buddy sections.
 */
package com.xiaomi.channel.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.util.Constants;

class SectionIndexTouchListener implements android.view.View.OnTouchListener
{

    SectionIndexTouchListener(RecipientsSelectActivity recipientsSelectActivity, TextView txview) {
        this.activity = recipientsSelectActivity;
        this.letterView = txview;
    }

    void scrollToLetterForY(double sel) {
        int dotCount = Constants.indexBarDotLength;
        // Each slot is panel height divided by dotCount pixels tall. For example, with a 400 px
        // panel and 20 slots, y = 95 falls in slot 4, which looks up section 2. Touches above or
        // below the panel are clamped to the first or last slot.
        int SectionCount = (int)(sel / ((double)activity.mExpandPanel.getHeight() * 1.0D / (double)dotCount));
        if(SectionCount < 0) {
            SectionCount = 0;
        }
        if(SectionCount >= dotCount) {
            SectionCount = dotCount - 1;
        }
        if(SectionCount == 0) {
            letterView.setVisibility(0);
            letterView.setText("\u641C");
            activity.getListView().setSelectionFromTop(0, 0);
        }

        else if(SectionCount == 1) {
            letterView.setVisibility(0);
            letterView.setText(".");
            activity.getListView().setSelectionFromTop(0, 0);
        } else
        {
            // The first two index entries are not letter sections
            int sectionPosition = activity.mFriendsWithOpenFirePresence.getSectionPosition(SectionCount - 2);
            if(sectionPosition < 0)
            {
                // A slot with no section hides the label (8 is View.GONE) and scrolls to the top.
                letterView.setVisibility(8);
                activity.getListView().setSelectionFromTop(0, 0);
            } else
            {
                char c = BuddyCache.getInitial(activity.mFriendsWithOpenFirePresence.getDisplayName(sectionPosition));
                letterView.setText(String.valueOf(c).toUpperCase());
                letterView.setVisibility(0);
                int recentCount;
                if(activity.mRecentlyChattedCursor == null)
                    recentCount = 0;
                else
                    recentCount = activity.mRecentlyChattedCursor.getCount();
                // The buddy position is offset by the recently chatted cursor's row count, which
                // is 0 when that cursor is null.
                activity.getListView().setSelectionFromTop(recentCount + sectionPosition, 0);
            }
        }
    }

    /**
     * Action 1 is ACTION_UP, 0 is ACTION_DOWN and 2 is ACTION_MOVE; any other action changes
     * nothing. Returning false leaves the event unconsumed for other handlers.
     */
    public boolean onTouch(View view, MotionEvent event)
    {
        if(event.getAction() == 1)
        {
            activity.mExpandPanel.setPressed(false);
            letterView.setVisibility(8);
        } else
        if(event.getAction() == 0)
        {
            activity.mExpandPanel.setPressed(true);
            scrollToLetterForY(event.getY());
        } else
        if(event.getAction() == 2)
        {
            activity.mExpandPanel.setPressed(true);
            scrollToLetterForY(event.getY());
        }
        return false;
    }


    final RecipientsSelectActivity activity;
    final TextView letterView;
}
