/*
 * Watches the WebView for the auth callback prefix. A matching page is hidden and stopped, and its
 * URL is passed to a new SinaBindTask. boundUrl keeps the same URL from starting a second bind
 * when both onPageStarted and shouldOverrideUrlLoading report it.
 */
package com.xiaomi.channel.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class SinaAuthWebViewClient extends WebViewClient {
    final MlSinaAuthenticateActivity activity;
    private String boundUrl;

    SinaAuthWebViewClient(MlSinaAuthenticateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (url.startsWith("https://auth.example/")) {
            view.setVisibility(View.GONE);
            // The WebView is hidden and stopped so the callback page itself is never shown; the
            // bind task takes over from here.
            view.stopLoading();

            startBind(url);
        } else {
            super.onPageStarted(view, url, favicon);
        }

    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("https://auth.example/")) {
            startBind(url);
            // Returning true tells the WebView the URL is handled, so it does not navigate there.
            return true;
        }

        return super.shouldOverrideUrlLoading(view, url);
    }

    private void startBind(String url) {
        // Only an exact repeat of the last bound URL is skipped, so a different callback URL
        // starts another task.
        if (url.equals(boundUrl)) {
            return;
        }
        boundUrl = url;
        new SinaBindTask(activity, url).execute();
    }
}
