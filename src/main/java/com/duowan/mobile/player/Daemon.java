/*
 * Lazily starts one shared HandlerThread named "daemon" and hands out its Looper. The method is
 * synchronized so that the thread is started at most once, even under concurrent first calls.
 */
package com.duowan.mobile.player;

import android.os.HandlerThread;
import android.os.Looper;

public class Daemon {
    private static boolean started = false;
    private static HandlerThread thread = new HandlerThread("daemon");

    public static synchronized Looper getLooper() {
        if (!started) {
            thread.start();
            started = true;
        }
        return thread.getLooper();
    }
}
