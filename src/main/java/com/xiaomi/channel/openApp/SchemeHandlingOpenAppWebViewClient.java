/*
 * Drives an OpenAppWebView's page lifecycle and link routing. When a page finishes, it stops the
 * host's loading thread and timer, hides the loading view and records the load time per network
 * type. Every link the page follows is routed by scheme. Links starting with sms:, miliao: or
 * mlclient first report their id query parameter to the host. They then send an SMS intent,
 * dispatch by module kind, or inject the client script. All state it reads and writes lives on the
 * host, and loadingTimer is used without a null check, so the host must set it up before pages
 * load.
 */
package com.xiaomi.channel.openApp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.util.MiliaoStatistic;

/**
 * Handles page completion statistics and the custom URL schemes inside OpenAppWebView.
 */
class SchemeHandlingOpenAppWebViewClient extends WebViewClient {

    final OpenAppWebView host;

    SchemeHandlingOpenAppWebViewClient(OpenAppWebView context) {
        this.host = context;
    }

    public void onPageFinished(WebView view, String url) {
        MyLog.info("onPageFinished url = " + url);

        // Clearing running signals the loading thread, and nulling the host field means a later
        // onPageFinished skips this step.
        if (host.loadingThread != null) {
            host.loadingThread.running = false;
            host.loadingThread = null;
        }
        // keepTimer is set after cancelling the loading timer, marking that the page finished.
        host.loadingTimer.cancel();
        host.keepTimer = true;

        host.loadingView.setVisibility(View.GONE);

        // Values outside 0 to 10 minutes are not recorded, and nothing is recorded without a
        // network.
        int loadMillis = (int) (System.currentTimeMillis() - host.startTime);
        final String connType = OpenAppUtils.getNetworkType(host.context);
        if (!"none".equals(connType)) {
            if (loadMillis > 0 && loadMillis < 10 * 60 * 1000) {
                // Any type that is neither none nor wifi counts as mobile. For example, a 2500 ms
                // load on wifi adds 1 to appId_wifi_times and 2500 to appId_wifi_time, so the pair
                // gives an average per load.
                if ("wifi".equals(connType)) {
                    MiliaoStatistic.recordEvent(host.context, host.appId + "_wifi_times", 1);
                    MiliaoStatistic.recordEvent(host.context, host.appId + "_wifi_time", loadMillis);
                } else {
                    MiliaoStatistic.recordEvent(host.context, host.appId + "_mobile_times", 1);
                    MiliaoStatistic.recordEvent(host.context, host.appId + "_mobile_time", loadMillis);
                }
            }
        }
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        MyLog.info("onPageStarted url = " + url);
    }

    /**
     * Always returns true, so the WebView never loads a URL by itself. Ordinary URLs are reloaded
     * explicitly, and about:blank is dropped.
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (!url.equalsIgnoreCase("about:blank")) {
            // The SENDTO intent is started even when the URI has no id parameter; the id only adds
            // the onClickSms callback.
            if (url.startsWith("sms:")) {
                final Uri uri = Uri.parse(url);
                final String appId = uri.getQueryParameter("id");
                if (!TextUtils.isEmpty(appId)) {
                    host.onClickSms(appId);
                }

                final Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                host.startActivity(intent);
            } else if (url.startsWith("miliao:")) {
                final Uri uri = Uri.parse(url);
                final String appId = uri.getQueryParameter("id");
                if (!TextUtils.isEmpty(appId)) {
                    host.onClickSms(appId);
                }
                MyLog.info("miliao!!! the uri = " + url);
                // Kind 1 starts through OpenAppBridge, kind 2 is handled by the host, kind 3 opens
                // in the browser, and kind 4 opens through OpenAppBridge. Any other kind is only
                // logged.
                int type = OpenAppBridge.getModuleType(uri);
                switch (type) {
                    case 1:
                        OpenAppBridge.openFromUri(host.context, uri);
                        break;
                    case 2:
                        // 自己处理
                        host.handleUri(host.context, uri);
                        break;
                    case 3:
                        host.openInBrowser(uri);
                        break;
                    case 4:
                        OpenAppBridge.dispatchUri(uri, host.context);
                        break;
                    default:
                        MyLog.info("unknown uri = " + uri);
                }
            } else if (url.startsWith("mlclient")) {
                final Uri uri = Uri.parse(url);
                final String appId = uri.getQueryParameter("id");
                if (!TextUtils.isEmpty(appId)) {
                    host.onClickSms(appId);
                }
                // An mlclient URL with the authority init injects the init script into the page.
                if ("init".equalsIgnoreCase(uri.getAuthority())) {
                    host.webView.loadUrl("javascript:" + OpenAppUtils.clientJs);
                }
            } else {
                // All other schemes, http and https included, are loaded into this same view, so
                // through this path links stay inside the WebView.
                view.loadUrl(url);
            }
        }
        return true;
    }

}
