package com.xiaomi.channel.common.image;

import android.view.View;

/**
 * Holds back image loads for views while a list is moving, so rows that only fly past do not
 * start loads.
 */
public interface ViewLoadTracker {
    /**
     * Registers a view that is bound anew; a load still held back for it is dropped.
     */
    void track(View view);

    /**
     * Holds back the load of a view until the tracker lets the loads run.
     */
    void defer(View view, Runnable load);
}
