/*
 * Runnable that marks one wall item as read through the activity when it runs. Holding the item
 * lets the marking be queued and done later.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.util.WallUtils;
import com.xiaomi.channel.util.WallUtils$WallItemData;

class WallItemRunnable implements Runnable {

    final WallListActivity activity;
    final WallUtils$WallItemData item;

    WallItemRunnable(WallListActivity wallListActivity, WallUtils$WallItemData walliteminfo) {
        activity = wallListActivity;
        item = walliteminfo;
    }

    @Override
    public void run() {
        activity.markWallItemRead(item);
    }
}
