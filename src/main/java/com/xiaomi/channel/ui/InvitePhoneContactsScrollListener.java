/*
 * Raises the activity's sending flag while the list is dragged or flung and clears it when
 * scrolling stops.
 */
package com.xiaomi.channel.ui;

import android.widget.AbsListView;

class InvitePhoneContactsScrollListener implements AbsListView.OnScrollListener {
    final InvitePhoneContactsActivity activity;

    InvitePhoneContactsScrollListener(InvitePhoneContactsActivity invitePhoneContactsActivity) {
        this.activity = invitePhoneContactsActivity;
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            // 0, 1 and 2 are AbsListView's idle, touch-scroll and fling states. Any other value
            // leaves the flag unchanged.
            case 0:
                this.activity.sending = false;
                return;
            case 1:
            case 2:
                this.activity.sending = true;
                return;
            default:
                return;
        }
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
