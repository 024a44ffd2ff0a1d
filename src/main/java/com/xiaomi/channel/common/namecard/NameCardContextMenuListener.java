/*
 * Builds the long-press menu of the card list: it turns the pressed list position into an adapter
 * index and, for items of type 7 or 8, adds one entry with id 0 and stores that index in the
 * activity's shared selectedIndex field.
 */
package com.xiaomi.channel.common.namecard;

import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;

import com.xiaomi.channel.common.ResourceIds;

/**
 * Offers removal of an education or company entry on the user's own card. The pressed entry is
 * kept as the activity's selected index for onContextItemSelected.
 */
class NameCardContextMenuListener implements View.OnCreateContextMenuListener {
    final NameCardActivity activity;

    NameCardContextMenuListener(NameCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        // Positions include header views, as in onListItemClick.
        int index = ((AdapterView.AdapterContextMenuInfo) menuInfo).position
                - activity.getBouncingListView().getHeaderViewsCount();
        // Other users' cards get no menu, and neither do header rows; e.g. with one header,
        // position 0 gives index -1.
        if (!activity.isSelfCard() || index < 0) {
            return;
        }
        CardKey item = activity.adapter.getItem(index);
        // Only types 7 and 8 are sent back as lists, so only they can lose one entry.
        if (item.type == 7 || item.type == 8) {
            // selectedIndex is written only when the menu gets an entry, so otherwise it keeps its
            // earlier value.
            activity.selectedIndex = index;
            menu.add(0, 0, 0, ResourceIds.menu_delete);
        }
    }
}
