/*
 * Drives the web view during a generic OAuth login. It shows the activity's loading view while a
 * page loads and hides it when loading finishes. Both page starts and link overrides are checked
 * for URLs with either callback prefix. From such a URL it reads the "code" query parameter: an
 * empty code finishes the activity, and a non-empty one goes to startBind. startBind remembers the
 * last code, so a callback seen by both hooks starts only one bind task.
 */
package com.xiaomi.channel.common.sns;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.xiaomi.channel.common.utils.MyLog;

import org.scribe.oauth.OAuthService;

class GenericOAuthWebViewClient extends WebViewClient {


    final OAuthService oauthService;
    final String authUrl;
    final OAuthFlowTask owner;
    /**
     * Last code handed to a bind task; it is null until the first callback, so the first code
     * always passes the check in startBind.
     */
    private String boundCode;

    GenericOAuthWebViewClient(final OAuthFlowTask owner, final OAuthService oauthService, final String authUrl) {

        super();
        this.owner = owner;
        this.oauthService = oauthService;
        this.authUrl = authUrl;
    }

    public void onPageFinished(final WebView view, final String finishUrl) {
        owner.activity.loadingView.setVisibility(View.GONE);
        super.onPageFinished(owner.activity.webView, authUrl);
    }

    public void onPageStarted(WebView view, String startUrl, Bitmap icon) {

        MyLog.d("SnsOAuthAndBindActivity onPageStarted url: " + startUrl);
        owner.activity.loadingView.setVisibility(View.VISIBLE);
        if (startUrl.startsWith("http://forum.vendor.example")
                || startUrl.startsWith("http://www.messenger.example")) {

            // Callback reached: hide the page and stop loading it
            view.setVisibility(View.GONE);
            view.stopLoading();

            String code = Uri.parse(startUrl).getQueryParameter("code");

            if (TextUtils.isEmpty(code)) {
                owner.activity.finish();
            } else {
                // If both hooks see the same callback URL, startBind runs one bind task for its
                // code.
                startBind(code);
            }

        } else {
            super.onPageStarted(view, startUrl, icon);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // True tells the web view that the app handled the URL, so callback URLs are never loaded;
        // other URLs get the default handling.
        boolean result = true;

        MyLog.d("SnsOAuthAndBindActivity shouldOverrideUrlLoading url: " + url);

        if (url.startsWith("http://forum.vendor.example")
                || url.startsWith("http://www.messenger.example")) {

            String code = Uri.parse(url).getQueryParameter("code");

            if (TextUtils.isEmpty(code)) {
                owner.activity.finish();
            } else {
                startBind(code);
            }

        } else {
            result = super.shouldOverrideUrlLoading(view, url);
        }

        return result;
    }

    private void startBind(String code) {
        // For example, if both hooks see a callback carrying code abc, whichever runs second finds
        // abc stored and returns without starting a second task.
        if (code.equals(boundCode)) {
            return;
        }
        boundCode = code;
        new OAuthBindTask(this, code).execute();
    }
}
