/*
 * Dialog button handler that starts a DeleteWallItemTask for one wall entry, and the task reads
 * the activity, list position and wall id stored here.
 */
package com.xiaomi.channel.ui;

import android.content.DialogInterface;

class DeleteWallClickListener implements DialogInterface.OnClickListener {
    final PersonalWallListActivity activity;
    /**
     * A value of -1 or lower means no list row, and the task then skips both the server delete and
     * the row removal.
     */
    final int position;
    final String wallId;
    
    DeleteWallClickListener(PersonalWallListActivity activity, int position, String wallId) {
        this.activity = activity;
        this.position = position;
        this.wallId = wallId;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        new DeleteWallItemTask(this).execute();
    }
}
