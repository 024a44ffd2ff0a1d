/*
 * Exchanges an OAuth verifier code for an access token off the UI thread and looks up the current
 * account's user id. It then posts an OAuthBindRunnable carrying both to the activity. If any step
 * throws, the Throwable is logged and an ErrorDialogRunnable is posted instead.
 */
package com.xiaomi.channel.common.sns;

import android.os.AsyncTask;

import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.common.utils.MyLog;

import org.scribe.model.Verifier;

class OAuthBindTask extends AsyncTask<Void, Void, Void> {
    final GenericOAuthWebViewClient owner;
    String verifierCode = "";

    public OAuthBindTask(GenericOAuthWebViewClient client, String verifier) {
        this.owner = client;
        this.verifierCode = verifier;
    }

    protected Void doBind(Void... params) {
        try {
            Verifier verifier = new Verifier(this.verifierCode);
            // The request-token argument is null, so only the verifier is passed; this blocking
            // network call is why the work runs in doInBackground.
            String authToken = this.owner.oauthService.getAccessToken(null, verifier).getToken();
            SnsOAuthAndBindActivity activity = this.owner.owner.activity;
            String jid = XiaoMiJID.getInstance(activity).getUserId();
            this.owner.owner.activity.runOnUiThread(new OAuthBindRunnable(
                this, activity, jid, authToken));
            return null;
        } catch (Throwable ex) {
            MyLog.error("SnsOAuthAndBindActivity DoBindTask ", ex);

            this.owner.owner.activity.runOnUiThread(new ErrorDialogRunnable(this));
            return null;
        }
    }

    @Override
    protected Void doInBackground(Void... args) {
        return this.doBind(args);
    }
}
