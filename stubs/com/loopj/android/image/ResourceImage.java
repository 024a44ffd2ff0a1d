package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Replaces ResourceImage (shortened to "k" in the code): a drawable resource, processed of the android-smart-image-view library (com.loopj.android.image) in the
 * extended form that the program was written for; not served by any registry. Written from the
 * callers: only the members that they call.
 */
public class ResourceImage extends SmartImage {
    private final int resourceId;
    private final BitmapProcessor processor;

    public ResourceImage(int resourceId, BitmapProcessor processor) {
        this.resourceId = resourceId;
        this.processor = processor;
    }

    @Override
    public Bitmap getBitmap(Context context) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
        return processor == null ? bitmap : processor.process(bitmap);
    }
}
