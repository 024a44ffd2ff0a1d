/*
 * Callback a jitter buffer invokes once queued frames become ready to play.
 */
package com.duowan.mobile.jitter;

public interface DataReadyListener {

    public void onDataReady();
}
