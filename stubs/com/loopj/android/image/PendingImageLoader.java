package com.loopj.android.image;

import java.util.ArrayList;
import java.util.List;

/**
 * Replaces the pending-image loader (shortened to "i" in the code): loads handed to it while a list flings wait until it is told to load them of the android-smart-image-view library (com.loopj.android.image) in the
 * extended form that the program was written for; not served by any registry. Written from the
 * callers: only the members that they call.
 */
public class PendingImageLoader {
    private final List<Runnable> pending = new ArrayList<Runnable>();
    final BitmapCache memoryCache = new BitmapCache(64);

    synchronized void add(Runnable load) {
        pending.add(load);
    }

    public void loadPendingImages() {
        List<Runnable> loads;
        synchronized (this) {
            loads = new ArrayList<Runnable>(pending);
            pending.clear();
        }
        for (Runnable load : loads) {
            load.run();
        }
    }

    public void resume() {
        loadPendingImages();
    }

    public synchronized void clear() {
        pending.clear();
    }

    public void reset() {
        clear();
    }
}
