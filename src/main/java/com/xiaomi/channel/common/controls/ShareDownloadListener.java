/*
 * Turns a WebView download request into a VIEW intent for its URL, sent from WebShareActivity.
 */
package com.xiaomi.channel.common.controls;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * Hands a download started in the share page to whatever app opens its URL.
 */
class ShareDownloadListener implements DownloadListener {
    final WebShareActivity activity;

    ShareDownloadListener(WebShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
            long contentLength) {
        // Only the URL is used. The user agent, mime type and length are not passed on.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            // When no app can handle the intent the download is dropped and nothing is shown to
            // the user.
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // nothing can open it
        }
    }
}
