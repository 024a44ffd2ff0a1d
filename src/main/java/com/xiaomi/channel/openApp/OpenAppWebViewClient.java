/*
 * Switches an OpenAppItemWebViewLayout between two states as pages load: page start shows the
 * loading view and page finish shows the web view, so each navigation passes through the loading
 * state again.
 */
package com.xiaomi.channel.openApp;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class OpenAppWebViewClient extends WebViewClient {
    final OpenAppItemWebViewLayout layout;

    OpenAppWebViewClient(OpenAppItemWebViewLayout layout) {
        super();
        this.layout = layout;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        layout.showWebView();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        layout.showLoading();
    }
}
