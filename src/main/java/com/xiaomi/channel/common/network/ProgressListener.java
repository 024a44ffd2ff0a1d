/*
 * Callbacks for an operation's start, counted progress, completion and failure.
 */
package com.xiaomi.channel.common.network;

public interface ProgressListener {
    public void onStart();

    public void onProgress(long processedSize);

    public void onComplete();

    public void onError();
}
