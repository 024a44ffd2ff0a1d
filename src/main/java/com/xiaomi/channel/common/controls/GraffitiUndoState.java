/*
 * One undo record tied to a graffiti view, carrying a flag, a path stroke and a bitmap.
 */
package com.xiaomi.channel.common.controls;

import android.graphics.Bitmap;

class GraffitiUndoState {
    boolean isPath;
    GraffitiPathStroke stroke;
    Bitmap bitmap;
    final GraffitiView view;

    GraffitiUndoState(GraffitiView view) {
        this.view = view;
    }
}
