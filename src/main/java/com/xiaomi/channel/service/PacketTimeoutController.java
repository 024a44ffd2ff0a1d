/*
 * Singleton watchdog that runs on the main looper. startTimeout, called after a send, posts
 * timeoutRunnable; cancelTimeout, called whenever anything arrives, removes it. If the runnable
 * fires, it clears the pending flag, logs, and schedules the background task through
 * MLServiceClient to reset the connection. timeoutPending is guarded by the instance lock, so
 * calls from other threads agree with the runnable.
 */
package com.xiaomi.channel.service;

import android.os.Handler;
import android.os.Looper;

import com.xiaomi.channel.client.MLServiceClient;
import com.xiaomi.channel.common.utils.MyLog;

/**
 * Watches the channel after a message is sent: when nothing at all comes back from the push
 * service within PACKET_TIMEOUT_MS, the connection is taken as dead and reset. Every broadcast of
 * the push service cancels the watch.
 */
public class PacketTimeoutController {
    public static final long PACKET_TIMEOUT_MS = 20 * 1000;

    private static PacketTimeoutController sInstance;

    /**
     * Bound to the main looper, so the timeout runs there whichever thread started it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private boolean timeoutPending = false;

    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (PacketTimeoutController.this) {
                // Cleared before the reset, so a send made afterwards can start a new 20 second
                // watch.
                timeoutPending = false;
            }
            MyLog.warn("no packet received in " + PACKET_TIMEOUT_MS + "ms after sending, reset connection");
            MLServiceClient.scheduleBackgroundTask();
        }
    };

    public static synchronized PacketTimeoutController getInstance() {
        if (sInstance == null) {
            sInstance = new PacketTimeoutController();
        }
        return sInstance;
    }

    /**
     * A timeout already running is kept, so it counts from the first unanswered send.
     */
    public synchronized void startTimeout() {
        if (!timeoutPending) {
            timeoutPending = true;
            handler.postDelayed(timeoutRunnable, PACKET_TIMEOUT_MS);
        }
    }

    public synchronized void cancelTimeout() {
        if (timeoutPending) {
            timeoutPending = false;
            handler.removeCallbacks(timeoutRunnable);
        }
    }
}
