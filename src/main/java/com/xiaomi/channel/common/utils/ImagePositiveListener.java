/*
 * Runs the owning ImageDialogTask's positive action when OK is clicked. The null check is needed
 * because the OK button is always added, even when no positive action was given.
 */
package com.xiaomi.channel.common.utils;

import android.content.DialogInterface;

/**
 * The default positive listener.
 * 
 */
class ImagePositiveListener implements DialogInterface.OnClickListener {

    final ImageDialogTask owner;

    /**
     * Instantiates a new image positive listener.
     * 
     * @param owner
     *            the parent class
     */
    ImagePositiveListener(ImageDialogTask owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (owner.positiveAction != null) {
            owner.positiveAction.run();
        }
    }
}
