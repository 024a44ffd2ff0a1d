/*
 * Carries a finished load result from ContactPhotoTask to the loader's handler thread, where
 * deliverBitmap gives it to every ImageView still waiting on that photo id; the bitmap may be
 * null.
 */
package com.xiaomi.channel.common.utils;

import android.graphics.Bitmap;

/**
 * The task to notify the ImageView the bitmap is loaded.
 * 
 */
class ContactPhotoDeliveryTask implements Runnable {

    final ContactPhotoTask task;
    final Bitmap        bitmap;

    /**
     * Instantiates a new contact photo delivery task.
     */
    ContactPhotoDeliveryTask(ContactPhotoTask task, Bitmap bitmap) {
        this.task = task;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        task.loader.deliverBitmap(task.photoId, bitmap);
    }
}
