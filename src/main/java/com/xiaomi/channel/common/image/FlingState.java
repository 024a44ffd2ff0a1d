/*
 * Keeps at most one held-back load per view in an insertion-ordered map. defer replaces a view's
 * load, while cancel and track drop it. resume empties the map under the lock and then runs the
 * loads outside it, so a defer made during the run waits for the next resume.
 */
package com.xiaomi.channel.common.image;

import android.view.View;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The loads held back while a list flings, one per view: a view bound again replaces its
 * earlier load. resume runs them in the order the views were bound last.
 */
public class FlingState implements ViewLoadTracker {
    private final Map<View, Runnable> pending = new LinkedHashMap<View, Runnable>();

    @Override
    public void track(View view) {
        cancel(view);
    }

    @Override
    public synchronized void defer(View view, Runnable load) {
        // Removing first moves a rebound view to the end of the order, because put on a present
        // key keeps its old place; e.g. binding A, B, then A again runs B before A.
        pending.remove(view);
        pending.put(view, load);
    }

    /**
     * Drops the load held back for the view, if any.
     */
    public synchronized void cancel(View view) {
        pending.remove(view);
    }

    /**
     * Drops every load held back.
     */
    public synchronized void reset() {
        pending.clear();
    }

    /**
     * Runs the loads held back and forgets them.
     */
    public void resume() {
        List<Runnable> loads;
        synchronized (this) {
            // Copying and clearing together under the lock means a load is run at most once, even
            // if resume is called from two threads.
            loads = new ArrayList<Runnable>(pending.values());
            pending.clear();
        }
        for (Runnable load : loads) {
            load.run();
        }
    }
}
