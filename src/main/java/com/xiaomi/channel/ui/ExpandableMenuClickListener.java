/*
 * Toggles a row's expandable menu. The clicked view's tag holds the ExpandableMenu, and the
 * adapter's activity closes it if expanded or opens it otherwise, keyed by the buddy's accountId.
 */
package com.xiaomi.channel.ui;

import android.view.View;

import com.xiaomi.channel.common.data.BuddyEntry;

class ExpandableMenuClickListener implements View.OnClickListener {
    final AddedByMeListActivity.AddedByMeListAdapter adapter;
    final BuddyEntry entry;

    ExpandableMenuClickListener(AddedByMeListActivity.AddedByMeListAdapter adapter, BuddyEntry entry) {
        this.adapter = adapter;
        this.entry = entry;
    }

    @Override
    public void onClick(View v) {
        // Precondition: the view was tagged with its ExpandableMenu when bound, or this cast
        // throws ClassCastException.
        ExpandableMenu menu = (ExpandableMenu) v.getTag();
        if (menu.isExpanded()) {
            adapter.activity.closeMenu(this.entry.accountId, menu);
        } else {
            adapter.activity.openMenu(this.entry.accountId, menu);
        }
    }
}
