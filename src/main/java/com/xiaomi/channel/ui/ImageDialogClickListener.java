package com.xiaomi.channel.ui;

import android.content.DialogInterface;

class ImageDialogClickListener implements DialogInterface.OnClickListener {
    final ImageViewAndDownloadActivity activity;

    ImageDialogClickListener(ImageViewAndDownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Does nothing until an image URI exists. Item 0 shares to the wall and item 1 shares to
        // friends.
        if (activity.imageUri == null)
            return;
        if (which == 0) {
            activity.shareToWall(activity.imageUri);
        } else if (1 == which) {
            activity.shareToFriends();
        }
    }
}
