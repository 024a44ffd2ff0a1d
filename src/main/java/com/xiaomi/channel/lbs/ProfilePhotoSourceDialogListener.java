/*
 * Maps the chosen dialog entry to takePhoto or pickPhoto by comparing its text with two string
 * resources, so items must hold those exact strings; any other entry does nothing.
 */
package com.xiaomi.channel.lbs;

import android.content.DialogInterface;

import com.xiaomi.channel_mface.R;

class ProfilePhotoSourceDialogListener implements DialogInterface.OnClickListener {
    final LBSCompleteUserProfileActivity activity;
    final String[] items;
    ProfilePhotoSourceDialogListener(LBSCompleteUserProfileActivity activity, String[] items) {
        this.activity = activity;
        this.items = items;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        String item = items[which];
        String takePhoto = activity.getString(R.string.ppl_complete_info_take_photo);
        String local = activity.getString(R.string.ppl_complete_info_local);
        if (item.equals(takePhoto)) {
            activity.takePhoto();
        } else if (item.equals(local)) {
            activity.pickPhoto();
        }
    }
}
