/*
 * Runs the owning ImageDialogTask's negative action when its dialog is cancelled, for example by
 * the back key; it is registered only when that action is non-null.
 */
package com.xiaomi.channel.common.utils;

import android.content.DialogInterface;

class ImageCancelListener implements DialogInterface.OnCancelListener {

    final ImageDialogTask owner;

    /**
     * Instantiates a new image cancel listener.
     * 
     * @param owner
     *            the parent class
     */
    ImageCancelListener(ImageDialogTask owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        owner.negativeAction.run();
    }
}
