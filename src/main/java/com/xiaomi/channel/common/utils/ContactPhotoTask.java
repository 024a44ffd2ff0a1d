/*
 * Loads one contact photo on the loader's executor, from a file when the id has a path and from
 * the contacts provider otherwise, then posts the result back through the loader's handler.
 */
package com.xiaomi.channel.common.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.lang.ref.SoftReference;

/**
 * The task to load the contact's photo.
 * 
 */
class ContactPhotoTask implements Runnable {

    final XMContactPhotoLoader.PhotoId        photoId;
    final XMContactPhotoLoader loader;
    final PhotoEntry entry;

    /**
     * Instantiates a new contact photo task.
     */
    ContactPhotoTask(XMContactPhotoLoader loader, XMContactPhotoLoader.PhotoId id, PhotoEntry entry) {
        this.loader = loader;
        this.photoId = id;
        this.entry = entry;
    }

    @Override
    public void run() {
        Bitmap b;
        if (!TextUtils.isEmpty(photoId.path)) {
            b = loader.decodePhotoFile(photoId.path, photoId.dataId);
        } else {
            b = loader.loadContactBitmap(photoId.contactId);
        }

        // On failure the cache entry is removed, so a later request starts a new load instead of
        // joining an entry that stays marked as loading forever.
        if (b == null) {
            MyLog.d("fail to load bitmap, path=" + photoId.path + " id=" + photoId.contactId);
            loader.photoCache.remove(photoId);
        } else {
            // loadIntoView dereferences bitmapRef as soon as it sees loading false, so the
            // reference is assigned first.
            entry.bitmapRef = new SoftReference<Bitmap>(b);
            entry.loading = false;
        }
        loader.handler.post(new ContactPhotoDeliveryTask(this, b));
    }
}
