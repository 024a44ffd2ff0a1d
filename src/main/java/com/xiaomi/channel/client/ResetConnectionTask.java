/*
 * Does the same work as ReconnectTask but ends with PushSender.sendReset instead of sendLogin. It
 * reads the account from the global application, returns after a debug log when the security value
 * is null or empty, and otherwise sends the account's user id, token and security with capability
 * params and three extras. Because the two tasks build identical arguments, a change to one
 * request usually needs the same change in the other.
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

final class ResetConnectionTask implements Runnable {
    ResetConnectionTask() {
    }

    @Override
    public void run() {
        CommonApplication app = AppGlobals.getApplication();
        XiaoMiAccount account = (XiaoMiAccount) XiaoMiAccount.getInstance(app);
        // A null or empty security value ends the task here, and no reset request is sent.
        if (TextUtils.isEmpty(account.getSecurity())) {
            MyLog.d("security is empty while trying to reset connection");
            return;
        }
        List<NameValuePair> params = VoipSupportHelper.getCapabilityParams(app);
        String weiboId = MLServiceClient.getExternalJid(app);
        List<NameValuePair> xParams = new ArrayList();
        if (!TextUtils.isEmpty(weiboId)) {
            xParams.add(new BasicNameValuePair("weibo_id", weiboId));
        }
        List<NameValuePair> extras = new ArrayList();
        // Version code 45 gives the value "a-45"; "v" and "ppl" are fixed strings.
        extras.add(new BasicNameValuePair("ver", String.format("a-%s", new Object[]{Integer.valueOf(CommonUtils.getVersionCode(app))})));
        extras.add(new BasicNameValuePair("v", "2"));
        extras.add(new BasicNameValuePair("ppl", "1"));
        // The argument list matches ReconnectTask's sendLogin call exactly; only the sender method
        // differs.
        PushSender.getInstance(app).sendReset(account.getUserId(), "1", account.getToken(), "XIAOMI-PASS", account.getSecurity(), true, params, extras);
    }
}
