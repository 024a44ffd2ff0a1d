package com.xiaomi.channel.common.controls;

import android.graphics.Bitmap;

/**
 * A bitmap with a position and a color.
 */
class GraffitiBitmapStamp {
    float x;
    float y;
    int color;
    Bitmap bitmap;
    /**
     * The view that owns this stamp.
     */
    final GraffitiView view;

    GraffitiBitmapStamp(GraffitiView view) {
        this.view = view;
    }
}
