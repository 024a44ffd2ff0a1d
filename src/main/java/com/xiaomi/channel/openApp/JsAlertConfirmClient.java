/*
 * Handles JavaScript alert() calls from the page by confirming them at once and returning true, so
 * the WebView shows no alert dialog and the script continues.
 */
package com.xiaomi.channel.openApp;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class JsAlertConfirmClient extends WebChromeClient {

    final OpenAppWebView webView;

    JsAlertConfirmClient(OpenAppWebView webview){
        this.webView = webview;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        result.confirm();
        return true;
    }
}
