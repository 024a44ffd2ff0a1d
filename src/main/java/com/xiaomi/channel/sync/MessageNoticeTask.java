/*
 * Fetches global notice messages in the background. Under SyncHelper.LOCK it requests notices
 * newer than the stored global timestamp and hands each message to SyncHelper.handleSyncMessage.
 * After that it saves the timestamp the server returned. Network and JSON failures are only
 * logged, and the stored timestamp is left unchanged.
 */
package com.xiaomi.channel.sync;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.MyLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class MessageNoticeTask extends AsyncTask<Void, Void, Void> {
    final Context context;

    MessageNoticeTask(Context context) {
        this.context = context;
    }

    protected Void fetchNotices(Void... args) {
        // Holding SyncHelper.LOCK serializes this fetch with other code that synchronizes on the
        // same lock, so message handling and the timestamp update are not interleaved.
        synchronized (SyncHelper.LOCK) {
            String url = String.format(NetworkEndpoints.glbMsgUrl,
                    XiaoMiAccount.getInstance(context).getUserId());
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("uuid",
                    XiaoMiAccount.getInstance(context).getUserId()));
            // "ts" is the last saved server timestamp, so the server returns only notices newer
            // than that.
            params.add(new BasicNameValuePair("ts", String.valueOf(SyncManager
                    .getGlobalTime(context))));
            String result = null;
            try {
                result = HttpRequestHelper
                        .getWithParamsAndContext(Uri.parse(url), params, context);
                if (TextUtils.isEmpty(result)) {
                    MyLog.logInfo("请求通知信息失败 result = " + result);
                    return null;
                }
                JSONObject jresult = new JSONObject(result);

                if (jresult.getString("S").equalsIgnoreCase("ok")) {
                    if (jresult.getJSONObject("R") != null) {
                        JSONObject rResult = jresult.optJSONObject("R");
                        if (rResult != null) {
                            // The new timestamp is read first but saved only after every message
                            // is handled. If a JSONException stops the loop partway, the old
                            // timestamp stays, and the same batch is requested again next time.
                            long ts = rResult.getLong("ts");
                            JSONArray jmessages = rResult.getJSONArray("msg");
                            for (int i = 0; i < jmessages.length(); i++) {
                                SyncHelper.handleSyncMessage(context, jmessages.getJSONObject(i));
                            }
                            //update the time to be latest
                            SyncManager.setGlobalTime(context, ts);
                        }
                    }
                }

            } catch (IOException e) {
                MyLog.logInfo("请求通知信息失败 with IOException");
            } catch (JSONException e) {
                MyLog.logInfo("Json转换失败，result = " + result);
            }
            return null;
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Delegates to fetchNotices, which does all the work and always returns null.
        return fetchNotices(params);
    }

}
