/*
 * Starts the Renren OAuth login. In the background it builds a scribe service with the activity's
 * key, secret, callback and provider, plus a fixed scope list, and computes the authorization URL.
 * It then posts to the UI thread the setup of a RenrenWebViewClient and the page load. That client
 * catches the callback and continues the flow.
 */
package com.xiaomi.channel.common.sns;

import android.os.AsyncTask;

import org.scribe.builder.ServiceBuilder;
import org.scribe.oauth.OAuthService;

class RenrenOAuthTask extends AsyncTask<Void, Integer, Void> {


    final SnsOAuthAndBindActivity activity;

    RenrenOAuthTask(final SnsOAuthAndBindActivity activity) {

        super();
        this.activity = activity;
    }

    /**
     * Requests the publish_feed and send_message scopes. The web view is loaded on the UI
     * thread.
     */
    protected Void loadAuthPage(Void... params) {

        OAuthService oauthService = new ServiceBuilder()
                .apiKey(activity.apiKey).apiSecret(activity.apiSecret)
                .callback(activity.callbackUrl)
                .scope("publish_feed,send_message")
                .provider(activity.provider)
                .build();


        // Computed off the UI thread; the client and the load both use this one URL string.
        String authUrl = oauthService.getAuthorizationUrl(null);

        // The web view takes calls on the UI thread only.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.webView.setWebViewClient(new RenrenWebViewClient(RenrenOAuthTask.this, oauthService, authUrl));
                activity.webView.loadUrl(authUrl);
            }
        });

        return null;
    }

    @Override
    protected Void doInBackground(Void... v) {

        return loadAuthPage(v);
    }

}
