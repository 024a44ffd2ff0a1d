/*
 * Watches a WebView that shows the OAuth authorization page, showing the activity's progress bar
 * while a page loads and hiding it when loading finishes. When onPageStarted or
 * shouldOverrideUrlLoading sees a URL on the callback host, it takes the "code" query parameter.
 * It then passes that code to startTokenTask, which launches an AccessTokenTask with the stored
 * OAuth service.
 */
package com.xiaomi.channel.common.account.ui;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.xiaomi.channel.common.utils.MyLog;

import org.scribe.oauth.OAuthService;

class OAuthWebViewClient extends WebViewClient {
    final SinaOAuthTask task;
    final OAuthService service;
    final String callbackUrl;
    /**
     * Last code handed to an AccessTokenTask; it is null until the first callback arrives.
     */
    private String boundCode;

    OAuthWebViewClient(SinaOAuthTask task, OAuthService service, String callbackUrl) {
        this.task = task;
        this.service = service;
        this.callbackUrl = callbackUrl;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        this.task.activity.progressBar.setVisibility(View.GONE);
        super.onPageFinished(this.task.webView, this.callbackUrl);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        this.task.activity.progressBar.setVisibility(View.VISIBLE);
        // The redirect carries the authorization code to exchange for an access token.
        if (isCallbackUrl(url)) {
            // Loading stops at the callback URL, so the web view does not go on to show the
            // callback page.
            view.stopLoading();
            Uri uri = Uri.parse(url);
            String code = uri.getQueryParameter("code");
            // A callback whose code parameter is absent or empty starts no exchange.
            if (!TextUtils.isEmpty(code)) {
                startTokenTask(code);
            }
        } else {
            super.onPageStarted(view, url, favicon);
        }
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        MyLog.d("shouldOverrideUrlLoading url: " + url);
        if (isCallbackUrl(url)) {
            String code = Uri.parse(url).getQueryParameter("code");
            if (!TextUtils.isEmpty(code)) {
                startTokenTask(code);
                // Returning true tells the WebView the URL was handled here, so it does not
                // navigate there. Callback URLs without a code fall through to default handling.
                return true;
            }
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    /**
     * Both hooks can see the same callback URL; its code is exchanged once.
     */
    private void startTokenTask(String code) {
        // Only a repeat of the most recent code is skipped. A different code starts a new task and
        // replaces the stored one.
        if (code.equals(this.boundCode)) {
            return;
        }
        this.boundCode = code;
        new AccessTokenTask(this.task.activity, code, this.service).execute(new Void[0]);
    }

    private static boolean isCallbackUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        // Matches only the http scheme together with this exact host, each compared ignoring case.
        // https or any other host is not treated as the callback.
        return "http".equalsIgnoreCase(uri.getScheme())
                && "oauth-callback.example".equalsIgnoreCase(uri.getHost());
    }
}
