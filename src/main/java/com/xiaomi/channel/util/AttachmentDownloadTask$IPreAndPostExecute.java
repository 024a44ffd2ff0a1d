package com.xiaomi.channel.util;

/**
 * Callbacks around an AttachmentDownloadTask: one at construction and one after the download
 * finishes.
 */
public interface AttachmentDownloadTask$IPreAndPostExecute {
    void onPreExecute();

    void onPostExecute();
}
