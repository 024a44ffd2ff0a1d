/*
 * Binds the signed-in account to the push connection on channel "1". It gathers VoIP capability
 * parameters and version attributes for the bind request. When the account has no security value
 * it tries an HTTP login first, and it binds only if a security value is present afterwards.
 */
package com.xiaomi.channel.client;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.util.VoipSupportHelper;
import com.xiaomi.push.service.PushSender;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

final class ChannelBindTask implements Runnable {
    final Context context;
    final XiaoMiAccount account;

    ChannelBindTask(Context context, XiaoMiAccount account) {
        this.context = context;
        this.account = account;
    }

    @Override
    public void run() {
        List<NameValuePair> bindInfo = VoipSupportHelper.getCapabilityParams(this.context);
        
        String paJid = MLServiceClient.getExternalJid(context);
        List<NameValuePair> attributes = new ArrayList<NameValuePair>();
        if(!TextUtils.isEmpty(paJid)) {
            attributes.add(new BasicNameValuePair("weibo_id", paJid));
        }

        List<NameValuePair> versionAttributes = new ArrayList<NameValuePair>();
        // The ver value is "a-" followed by the app's version code, so version code 120 gives
        // "a-120". It goes out with v=2 and ppl=1 as the extra attributes of the bind.
        versionAttributes.add(new BasicNameValuePair("ver", String.format("a-%s", CommonUtils.getVersionCode(context))));
        versionAttributes.add(new BasicNameValuePair("v", "2"));
        versionAttributes.add(new BasicNameValuePair("ppl", "1"));

        // ensureLoggedIn is called only when security is empty.
        if (TextUtils.isEmpty(account.getSecurity())) {
            MyLog.log("no security, refreshing service token");
            HttpRequestHelper.ensureLoggedIn(context);
        }

        // The security value is read again instead of relying on the login call. The bind happens
        // only when the shared account object actually holds a security value after the attempt.
        if (!TextUtils.isEmpty(account.getSecurity())) {
            // Binds with the account's full JID, token and security, the "XIAOMI-PASS" method
            // string, the capability parameters as bind info and the version pairs as attributes.
            PushSender.getInstance(this.context).bind(account.getFullJid(), "1", account.getToken(), "XIAOMI-PASS",
                    account.getSecurity(), true, bindInfo, versionAttributes);
        } else if (TextUtils.isEmpty(account.getSecurity())) {
            MyLog.warn("security is empty after refreshing jid, won't call bind");
        }
    }
}
