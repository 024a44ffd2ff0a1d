/*
 * Sends a new login over the push channel for the signed-in account, as a Runnable that can be
 * handed to a thread or handler. It reads the account from the global application and stops with a
 * debug log if the account's security value is empty. Otherwise it builds capability params and a
 * list of extras, then passes the account's user id, token and security to PushSender.sendLogin.
 */
package com.xiaomi.channel.client;

import android.text.TextUtils;

import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.util.VoipSupportHelper;
import com.xiaomi.push.service.PushSender;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

final class ReconnectTask implements Runnable {
    ReconnectTask() {
    }

    @Override
    public void run() {
        CommonApplication app = AppGlobals.getApplication();
        XiaoMiAccount account = (XiaoMiAccount) XiaoMiAccount.getInstance(app);
        // TextUtils.isEmpty treats null and "" alike, so a missing security value ends the task
        // before anything is sent.
        if (TextUtils.isEmpty(account.getSecurity())) {
            MyLog.d("security is empty while trying to reconnecting");
            return;
        }
        List<NameValuePair> params = VoipSupportHelper.getCapabilityParams(app);
        String weiboId = MLServiceClient.getExternalJid(app);
        List<NameValuePair> xParams = new ArrayList();
        if (!TextUtils.isEmpty(weiboId)) {
            xParams.add(new BasicNameValuePair("weibo_id", weiboId));
        }
        List<NameValuePair> extras = new ArrayList();
        // The version code is prefixed with "a-", so version code 123 becomes "a-123".
        extras.add(new BasicNameValuePair("ver", String.format("a-%s", new Object[]{Integer.valueOf(CommonUtils.getVersionCode(app))})));
        extras.add(new BasicNameValuePair("v", "2"));
        extras.add(new BasicNameValuePair("ppl", "1"));
        // The extras always carry exactly three entries ("ver", "v", "ppl"), and the capability
        // params go in unchanged; ResetConnectionTask passes the same arguments in the same order
        // to sendReset.
        PushSender.getInstance(app).sendLogin(account.getUserId(), "1", account.getToken(), "XIAOMI-PASS", account.getSecurity(), true, params, extras);
    }
}
