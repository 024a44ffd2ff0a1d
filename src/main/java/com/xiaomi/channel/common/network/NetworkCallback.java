/*
 * Receives the absolute path of a file once its download has finished.
 */
package com.xiaomi.channel.common.network;

public interface NetworkCallback {
    void onComplete(String path);
}
