/*
 * Runs the owning ImageDialogTask's negative action when its cancel button is clicked; the button,
 * and so this listener, exists only when that action is non-null.
 */
package com.xiaomi.channel.common.utils;

import android.content.DialogInterface;

class ImageNegativeListener implements DialogInterface.OnClickListener {

    final ImageDialogTask owner;

    /**
     * Instantiates a new image negative listener.
     * @param owner the parent class
     */
    ImageNegativeListener(ImageDialogTask owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.negativeAction.run();
    }
}
