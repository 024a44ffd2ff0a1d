/*
 * Handles a two-item edit dialog on the name card: item 0 shows the photo source chooser, and item
 * 1 calls NameCardActivity's access$5000 with an empty string and true. Either way, the selected
 * row is cleared first.
 */
package com.xiaomi.channel.common.namecard;

import android.content.DialogInterface;

class EditOptionListener implements DialogInterface.OnClickListener {
    final NameCardActivity activity;
    EditOptionListener(NameCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.selectedIndex = -1;
        switch (which) {
        case 0:
            activity.showPhotoSourceDialog();
            break;
        case 1:
            NameCardActivity.access$5000(activity, "", true);
            break;
        }
    }
}
