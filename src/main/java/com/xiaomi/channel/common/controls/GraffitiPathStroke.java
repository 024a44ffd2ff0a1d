package com.xiaomi.channel.common.controls;

import android.graphics.Path;

/**
 * A hand-drawn stroke of a path.
 */
class GraffitiPathStroke {
    /**
     * The color to draw
     */
    int color;

    /**
     * Stroke width
     */
    float strokeWidth;

    /**
     * The path that was stroked.
     */
    Path path;
    /**
     * The view that owns this stroke, kept so the stroke is tied to one GraffitiView.
     */
    final GraffitiView view;

    GraffitiPathStroke(GraffitiView view) {
        this.view = view;
    }
}
