/*
 * Dialog click handler that deletes one wall post. It carries the activity, the post's remote id
 * and its local row so a WallDeleteTask can run the delete off the main thread; the button index
 * is ignored.
 */
package com.xiaomi.channel.ui;

import android.content.DialogInterface;

import com.xiaomi.channel.util.WallUtils;
import com.xiaomi.channel.util.WallUtils$WallItemData;

class WallDeleteClickListener implements android.content.DialogInterface.OnClickListener {

    final WallListActivity activity;
    final String remoteId;
    final WallUtils$WallItemData item;

    WallDeleteClickListener(WallListActivity wallListActivity, String remoteId, WallUtils$WallItemData item) {
        activity = wallListActivity;
        this.remoteId = remoteId;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        (new WallDeleteTask(this)).execute(new Void[0]);
    }
}
