/*
 * Rebinds the account on channel "21" only when the owner has an external JID, which is sent as
 * the "weibo_id" attribute. If the account has no security value, it first logs in over HTTP and
 * binds only when the login reports success.
 */
package com.xiaomi.channel.client;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.push.service.PushSender;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

final class TokenRefreshTask implements Runnable {
    final Context context;
    final XiaoMiAccount account;

    TokenRefreshTask(Context context, XiaoMiAccount account) {
        this.context = context;
        this.account = account;
    }

    @Override
    public void run() {
        String paJid = MLServiceClient.getExternalJid(context);
        List<NameValuePair> attributes = new ArrayList<NameValuePair>();
        if(!TextUtils.isEmpty(paJid)) {
            attributes.add(new BasicNameValuePair("weibo_id", paJid));
        }

        // Both branches bind with the same arguments. Without an external JID neither branch
        // binds, although the login attempt still runs when security is empty.
        if (TextUtils.isEmpty(account.getSecurity())) {
            MyLog.log("no security, refreshing service token");
            boolean loginSuccess = HttpRequestHelper.ensureLoggedIn(context);
            // Here the login's boolean result decides whether to bind. ChannelBindTask instead
            // re-reads the security value after its login attempt.
            if (loginSuccess && !TextUtils.isEmpty(paJid)) {
                PushSender.getInstance(context).bind(account.getFullJid(), "21", account.getToken(), "XIAOMI-PASS",
                        account.getSecurity(), true, null, attributes);
            }
        } else {
            if (!TextUtils.isEmpty(paJid)) {
                PushSender.getInstance(context).bind(account.getFullJid(), "21", account.getToken(), "XIAOMI-PASS",
                        account.getSecurity(), true, null, attributes);
            }
        }
    }
}
