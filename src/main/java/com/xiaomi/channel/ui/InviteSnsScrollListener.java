/*
 * Pauses image work while the friend list is flung and resumes it once the fling ends.
 */
package com.xiaomi.channel.ui;

import android.widget.AbsListView;

class InviteSnsScrollListener implements AbsListView.OnScrollListener {
    final InviteSnsFriendListActivity activity;

    InviteSnsScrollListener(InviteSnsFriendListActivity inviteSnsFriendListActivity) {
        this.activity = inviteSnsFriendListActivity;
    }

    public void onScrollStateChanged(AbsListView view, int state) {
        // State 2 is AbsListView's fling state. Only the flag is raised here, and nothing is
        // resumed.
        if (state == 2) {
            this.activity.flingUtils.flinging = true;
            return;
        }
        // Idle or touch scrolling clears the flag and resumes both the image cache and the fling
        // state.
        this.activity.flingUtils.flinging = false;
        this.activity.flingUtils.imageCache.resume();
        this.activity.flingUtils.flingState.resume();
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
