/*
 * Closes the operation area and opens the new-post screen when clicked. It records a statistic
 * event, clears the shared open flag, hides the close overlay (8 is View.GONE) and rotates the add
 * button back before calling openNewPost.
 */
package com.xiaomi.channel.ui;

import android.view.View;

import com.xiaomi.channel.util.MiliaoStatistic;

class WallCloseMenuListener implements android.view.View.OnClickListener {

    final WallListActivity activity;

    WallCloseMenuListener(WallListActivity wallListActivity) {
        activity = wallListActivity;
    }

    @Override
    public void onClick(View view) {
        MiliaoStatistic.recordEvent(WallListActivity.sInstance, 2003);
        activity.operationAreaOpen = false;
        activity.operationAreaClose.setVisibility(8);
        activity.addButton.startAnimation(activity.rotateOut);
        activity.openNewPost();
    }
}
