/*
 * Receives progress values as floats and a completion notice through onFinished.
 */
package com.xiaomi.channel.sync;

public interface ProgressCallback {
    public void onProgress(float progress);
    public void onFinished();
}
