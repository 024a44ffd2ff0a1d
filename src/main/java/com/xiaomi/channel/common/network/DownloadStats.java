/*
 * Holds response code, expected total and bytes received; -1 means unset.
 */
package com.xiaomi.channel.common.network;

public class DownloadStats {
    int responseCode = -1;
    public long totalLength = -1;
    public long downloadedLength = -1;
}
