/*
 * Dialog item listener that maps the chosen entry back to an action by its text. items[which] is
 * compared with the take-photo and local strings, and a match calls the camera or gallery method.
 * The items must therefore hold those exact resource strings, and any other text does nothing.
 */
package com.xiaomi.channel.ppl;

import android.content.DialogInterface;

import com.xiaomi.channel_mface.R;

class PhotoChoiceListener implements DialogInterface.OnClickListener {

    final PPLCompleteInfoActivity activity;
    final String[] items;

    PhotoChoiceListener(PPLCompleteInfoActivity activity, String[] items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String selected = this.items[which];
        String takePhotoString = activity.getString(R.string.ppl_complete_info_take_photo);
        String loadString = activity.getString(R.string.ppl_complete_info_local);

        if (selected.equals(takePhotoString)) {
            // call camera to take a photo
            activity.takePhotoWithCamera();
        } else if (selected.equals(loadString)) {
            // load photo from gallery
            activity.pickImageFromGallery();
        }
    }

}
