/*
 * Exchanges the Renren authorization code for an access token in the background, using the OAuth
 * service held by the web view client that created this task. It then posts exactly one runnable
 * to the UI thread. On success that is a RenrenBindRunnable carrying the user id and token; on any
 * failure it is the error dialog runnable.
 */
package com.xiaomi.channel.common.sns;

import android.os.AsyncTask;

import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.common.utils.MyLog;

import org.scribe.model.Token;
import org.scribe.model.Verifier;

class RenrenTokenTask extends AsyncTask<Void, Integer, Void> {

    protected String authCode = "";
    final RenrenWebViewClient owner;

    public RenrenTokenTask(final RenrenWebViewClient owner, String code) {

        super();
        this.owner = owner;
        authCode = code;
    }

    protected Void exchangeToken(Void... param) {

        try {
            // call synchronous method
            Verifier verifier = new Verifier(authCode);
            // The request token argument is null, and only the code, wrapped as a verifier, is
            // traded for the token; the call blocks, which is why it runs in doInBackground.
            Token result = owner.oauthService.getAccessToken(null, verifier);
            String token = result.getToken();

            SnsOAuthAndBindActivity activity = owner.owner.activity;
            String jid = XiaoMiJID.getInstance(activity).getUserId();

            owner.owner.activity.runOnUiThread(new RenrenBindRunnable(this, activity, jid, token));

        } catch (Throwable e) {

            // Throwable is caught, so network errors, runtime exceptions and errors all end in the
            // failure dialog.
            MyLog.error("SnsOAuthAndBindActivity DoRenrenBindTask ", e);
            owner.owner.activity.runOnUiThread(new ShowErrorDialogRunnable(this));
        }

        return null;
    }

    // ////////////////////////////////////////////////////////////////
    // The following methods override android.os.AsyncTask methods.

    @Override
    protected Void doInBackground(Void... param) {
        return exchangeToken(param);
    }
}
