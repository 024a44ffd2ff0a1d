/*
 * Builds the long-press menu for a personal wall row from the item's content, status and poster.
 * Menu ids follow their string labels: 0 copy, 1 forward, 2 share, 3 delete, 4 reply, 5 report.
 */
package com.xiaomi.channel.ui;

import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;

import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.util.WallUtils$WallItemData;
import com.xiaomi.channel_mface.R;

class PersonalWallContextMenuListener implements View.OnCreateContextMenuListener {
    final PersonalWallListActivity activity;

    PersonalWallContextMenuListener(PersonalWallListActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (activity.wallItems.size() > 0) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            // only rows below the list headers get a menu
            if (info.position >= activity.getListView().getHeaderViewsCount()) {
                WallUtils$WallItemData item = (WallUtils$WallItemData) activity.wallItems.get(info.position - activity.getListView().getHeaderViewsCount());
                boolean self = item.posterId == BuddyCache.getSelfId(this.activity) ? true: false;
                int itemType = item.status;
                if (!TextUtils.isEmpty(item.content)) {
                    menu.add(Menu.NONE, 0, 0, R.string.copy_message_body);
                }
                // Items with status 1 or 3 get no forward, reply or share entries.
                if (itemType != 3 && itemType != 1) {
                    menu.add(Menu.NONE, 1, 0, R.string.wall_menu_forward);
                    menu.add(Menu.NONE, 4, 0, R.string.wall_reply);
                    menu.add(Menu.NONE, 2, 0, R.string.share);
                }
                // Posts by the current user offer delete and everyone else's offer report, so
                // exactly one of the two is always added.
                if (self) {
                    menu.add(Menu.NONE, 3, 0, R.string.delete);
                } else {
                    menu.add(Menu.NONE, 5, 0, R.string.report);
                }
            }
        }
    }
}
