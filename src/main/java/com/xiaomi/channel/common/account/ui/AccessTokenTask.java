/*
 * Exchanges an OAuth authorization code for an access token on a background thread. It then hands
 * the token to LoginRunnable on the activity's UI thread, and LoginRunnable starts the login
 * request. When the exchange throws, the token handed on is null.
 */
package com.xiaomi.channel.common.account.ui;

import android.os.AsyncTask;

import org.scribe.model.Verifier;
import org.scribe.oauth.OAuthService;

class AccessTokenTask extends AsyncTask<Void, Void, Void> {
    private String code;
    private OAuthService service;
    final SinaAuthenticateActivity activity;

    public AccessTokenTask(SinaAuthenticateActivity activity, String code, OAuthService service) {
        this.activity = activity;
        this.code = code;
        this.service = service;
    }

    protected Void exchangeToken(Void[] params) {
        String token;
        try {
            // The network exchange runs here in doInBackground, so only this task waits on it.
            token = this.service.getAccessToken(null, new Verifier(this.code)).getToken();
        } catch (RuntimeException e) {
            // No token: the login task reports the failed authentication.
            token = null;
        }
        // The login step is posted back to the UI thread because this code runs in the background.
        // It is skipped entirely when the activity is already closing.
        if (!this.activity.isFinishing()) {
            this.activity.runOnUiThread(new LoginRunnable(this, token));
        }
        return null;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return exchangeToken(params);
    }
}
