/*
 * Maps the chosen item of the photo option dialog to an action: item 0 takes a new photo, item 1
 * picks an existing one, and any other index does nothing.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.content.DialogInterface;

class OptionDialogClickListener implements
                android.content.DialogInterface.OnClickListener {
    final GroupSettingActivity activity;

    OptionDialogClickListener(GroupSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch(which) {
            case 0:
                activity.takePhoto();
                break;
            case 1:
                activity.pickPhoto();
                break;
        }
    }
}
