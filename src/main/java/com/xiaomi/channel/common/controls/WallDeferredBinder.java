/*
 * Collects bitmaps keyed by ImageView so they can be set later in one pass. The methods are
 * synchronized, so other threads can add while the list settles. bindPending sets images on views,
 * so it must run on the UI thread.
 */
package com.xiaomi.channel.common.controls;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds bitmaps that were loaded while their list was flinging, one per image view, until the
 * list settles and bindPending() shows them. The newest bitmap for a view wins.
 */
public class WallDeferredBinder {
    /**
     * In a LinkedHashMap, putting a bitmap for a view already waiting replaces the bitmap but
     * keeps that view's first place in the order.
     */
    private final Map<ImageView, Bitmap> pending = new LinkedHashMap<ImageView, Bitmap>();

    public synchronized void addPending(ImageView view, Bitmap bitmap) {
        // A later add for the same view replaces the earlier bitmap, so a view is set only once,
        // with the newest.
        pending.put(view, bitmap);
    }

    /**
     * Drops what was waiting for view, e.g. when a recycled row is bound to another item.
     */
    public synchronized void removePending(ImageView view) {
        pending.remove(view);
    }

    /**
     * Shows every waiting bitmap in its view and forgets them.
     */
    public synchronized void bindPending() {
        for (Map.Entry<ImageView, Bitmap> entry : pending.entrySet()) {
            // Views are set in the order they were first added.
            entry.getKey().setImageBitmap(entry.getValue());
        }
        pending.clear();
    }

    /**
     * Forgets every waiting bitmap without showing it.
     */
    public synchronized void reset() {
        pending.clear();
    }
}
