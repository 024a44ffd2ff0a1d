/*
 * Mutable cache record shared by XMContactPhotoLoader and the ContactPhotoTask that fills it.
 */
package com.xiaomi.channel.common.utils;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;

/**
 * Photo entry in the cache.
 * 
 */
class PhotoEntry {

    boolean loading;

    SoftReference<Bitmap> bitmapRef;
}
