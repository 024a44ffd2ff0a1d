/*
 * Web view client for the Renren login page. It shows the activity's loading view when a page
 * starts and hides it when one finishes. Only shouldOverrideUrlLoading checks for the two callback
 * prefixes. For such a URL it reads the "code" query parameter and finishes the activity when the
 * code is empty. Otherwise it starts a RenrenTokenTask to trade the code for a token.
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

class RenrenWebViewClient extends WebViewClient {


    final OAuthService oauthService;
    final String authUrl;
    final RenrenOAuthTask owner;

    RenrenWebViewClient(final RenrenOAuthTask owner, final OAuthService oauthService, final String authUrl) {

        super();
        this.owner = owner;
        this.oauthService = oauthService;
        this.authUrl = authUrl;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        owner.activity.loadingView.setVisibility(View.GONE);
        super.onPageFinished(owner.activity.webView, authUrl);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

        owner.activity.loadingView.setVisibility(View.VISIBLE);
        MyLog.d("SnsOAuthAndBindActivity RenrenOAuth20Task onPageStarted url: " + url);

        super.onPageStarted(view, url, favicon);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // Returning true for a callback URL keeps the web view from loading it; other URLs get the
        // default handling.
        boolean result = true;

        MyLog.d("SnsOAuthAndBindActivity RenrenOAuth20Task shouldOverrideUrlLoading url: " + url);

        if (url.startsWith("http://www.messenger.example")
                || url.startsWith("http://forum.vendor.example")) {

            String code = Uri.parse(url).getQueryParameter("code");

            if (TextUtils.isEmpty(code)) {
                owner.activity.finish();
            } else {
                // Each callback navigation that carries a code starts a new token task; this
                // client keeps no record of codes already used.
                new RenrenTokenTask(this, code).execute();
            }

        } else {
            result = super.shouldOverrideUrlLoading(view, url);
        }

        return result;

    }
}
