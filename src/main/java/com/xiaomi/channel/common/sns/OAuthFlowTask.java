/*
 * Starts a generic OAuth login. In the background it builds a scribe OAuth service from the
 * activity's key, secret, callback URL and provider, and works out the authorization URL. It then
 * posts to the UI thread the installation of a GenericOAuthWebViewClient and the loading of that
 * URL. After the load is posted the task has no more work; the web view client handles the
 * callback.
 */
package com.xiaomi.channel.common.sns;

import android.os.AsyncTask;

import org.scribe.builder.ServiceBuilder;
import org.scribe.oauth.OAuthService;

/**
 * Loads the OAuth authorization page and handles its callback in the web view.
 */
class OAuthFlowTask extends AsyncTask<Void, Integer, Void> {

    final SnsOAuthAndBindActivity activity;

    OAuthFlowTask(final SnsOAuthAndBindActivity activity) {

        super();
        this.activity = activity;
    }

    protected Void startOAuth(Void... param) {

        OAuthService oauthService = new ServiceBuilder()
                .apiKey(activity.apiKey).apiSecret(activity.apiSecret)
                .callback(activity.callbackUrl)
                .provider(activity.provider)
                .build();
        String authUrl;
        // Both Sina Weibo types, matched ignoring case, get two more query parameters appended
        // after an ampersand. Every other type uses the URL exactly as the service returns it.
        if ("SINA_WEIBO".equalsIgnoreCase(activity.bindType) ||
                "SINA_WEIBO_MIBA".equalsIgnoreCase(activity.bindType)) {
            authUrl = oauthService.getAuthorizationUrl(null) + "&with_offical_account=1&display=mobile";
        } else {
            authUrl = oauthService.getAuthorizationUrl(null);
        }

        // The web view takes calls on the UI thread only.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The client gets the same service and URL, so a later bind task can use the
                // service that produced this page.
                activity.webView.setWebViewClient(new GenericOAuthWebViewClient(OAuthFlowTask.this, oauthService, authUrl));
                activity.webView.loadUrl(authUrl);
            }
        });

        // The result is Void, and there is no onPostExecute, so nothing happens when the task
        // ends.
        return null;
    }

    // //////////////////////////////////////////////////////////////
    // The following methods override android.os.AsyncTask methods.

    @Override
    protected Void doInBackground(Void... v) {

        return startOAuth(v);
    }
}
