package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Replaces BitmapImage (shortened to "c" in the code): a bitmap already in memory of the android-smart-image-view library (com.loopj.android.image) in the
 * extended form that the program was written for; not served by any registry. Written from the
 * callers: only the members that they call.
 */
public class BitmapImage extends SmartImage {
    private final Bitmap bitmap;

    public BitmapImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public Bitmap getBitmap(Context context) {
        return bitmap;
    }
}
