/*
 * Builds the long-press menu for one wall post. Entries depend on whether the current user wrote
 * the post, on its status and on whether it has text. The list position is shifted by the header
 * count to index the activity's wallItems, and each entry gets its own item id from 0 to 6.
 */
package com.xiaomi.channel.ui;

import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;

import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.util.WallUtils;
import com.xiaomi.channel.util.WallUtils$WallItemData;
import com.xiaomi.channel_mface.R;

class WallContextMenuListener implements View.OnCreateContextMenuListener {

    final WallListActivity activity;

    WallContextMenuListener(WallListActivity wallListActivity) {
        activity = wallListActivity;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        WallUtils$WallItemData wallItem;

        boolean ownPost;

        int status;

        if (activity.wallItems.size() != 0) {
            // Example: with one header view, position 1 maps to wallItems index 0. Position 0 is
            // the header and is rejected, and so is any position at or beyond header count plus
            // list size, which leaves the menu empty.
            if (((AdapterView.AdapterContextMenuInfo) (menuInfo)).position >= activity.getListView().getHeaderViewsCount() && ((AdapterView.AdapterContextMenuInfo) (menuInfo)).position - activity.getListView().getHeaderViewsCount() < activity.wallItems.size()) {
                wallItem = activity.wallItems.get(((AdapterView.AdapterContextMenuInfo) (menuInfo)).position - activity.getListView().getHeaderViewsCount());
                if (wallItem.posterId == BuddyCache.getSelfId(activity)) {
                    ownPost = true;
                } else {
                    ownPost = false;
                }
                status = wallItem.status;
                // Retry is offered only on the user's own posts in status 3, which is the status
                // WallSendAttachmentTask writes when an upload fails.
                if (ownPost && status == 3) {
                    menu.add(0, 3, 0, R.string.wall_retry);
                }
                if (!TextUtils.isEmpty(wallItem.content)) {
                    menu.add(0, 0, 0, R.string.copy_message_body);
                }
                // Posts in status 1 or 3 get no forward, reply or share entries. Every post then
                // gets exactly one of delete, for its author, or report, for anyone else.
                if (status != 3 && status != 1) {
                    menu.add(0, 1, 0, R.string.wall_menu_forward);
                    menu.add(0, 5, 0, R.string.wall_reply);
                    menu.add(0, 2, 0, R.string.share);
                }
                if (ownPost) {
                    menu.add(0, 4, 0, R.string.delete);
                } else {
                    menu.add(0, 6, 0, R.string.report);
                }
            }
        }
    }
}
