/*
 * Callbacks for a transfer's start, position-aware progress, text messages and completion.
 */
package com.xiaomi.channel.common.network;

public interface TransferListener {
    public void onStart2();
    public void onProgress(long processedSize,long currentPosition);
    public void onMessage(String msg);
    public void onComplete();
}
