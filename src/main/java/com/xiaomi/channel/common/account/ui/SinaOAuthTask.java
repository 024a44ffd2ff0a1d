/*
 * Builds a scribe OAuth service from the activity's API class, key, secret and callback, and adds
 * mobile display parameters to its authorization URL. It then installs an OAuthWebViewClient and
 * loads that URL into the web view. The built service is handed to the client, which later uses it
 * to exchange the returned code.
 */
package com.xiaomi.channel.common.account.ui;

import android.os.AsyncTask;
import android.webkit.WebView;

import org.scribe.builder.ServiceBuilder;
import org.scribe.oauth.OAuthService;

class SinaOAuthTask extends AsyncTask<Void, Void, Void> {
    final WebView webView;
    final SinaAuthenticateActivity activity;

    SinaOAuthTask(SinaAuthenticateActivity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    protected Void loadAuthPage(Void[] params) {
        OAuthService service = new ServiceBuilder().provider(this.activity.apiClass).apiKey(this.activity.consumerKey).apiSecret(this.activity.consumerSecret).callback(this.activity.callbackUrl).build();
        String authorizationUrl = service.getAuthorizationUrl(null) + "&with_offical_account=1&display=mobile";
        // The client is installed before loadUrl so that it sees the very first page load.
        this.webView.setWebViewClient(new OAuthWebViewClient(this, service, authorizationUrl));
        this.webView.loadUrl(authorizationUrl);
        return null;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return loadAuthPage(params);
    }
}
