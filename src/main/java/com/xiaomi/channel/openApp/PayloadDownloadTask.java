/*
 * Downloads one message's app payload and stores it as that message's body, keeping
 * PayloadManager's status for the message id current. On success the row update carries the
 * change. On any failure the status becomes ERROR and observers of the message content URI are
 * notified.
 */
package com.xiaomi.channel.openApp;

import com.xiaomi.channel.providers.WifiMessage$Sms;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.providers.WifiMessage;

import org.json.JSONException;
import org.json.JSONObject;

final class PayloadDownloadTask implements Runnable {
    final Context context;
    final String appId, payloadId, smsId;

    PayloadDownloadTask(Context context, String appId, String payloadId, String smsId) {
        this.context = context;
        this.appId = appId;
        this.payloadId = payloadId;
        this.smsId = smsId;
    }

    public void run() {
        boolean needOnMessageNotify = false;
        String result = PayloadManager.fetchPayloadContent(context, appId, payloadId);

        // An empty result means the request failed or returned nothing.
        if (TextUtils.isEmpty(result)) {
            MyLog.warn("result 返回为空,appID = " + appId + "payloadID = " + payloadId);
            PayloadManager.setStatus(smsId, DownloadStatus.ERROR);
            context.getContentResolver().notifyChange(WifiMessage$Sms.CONTENT_URI, null);
        } else {
            try {
                final JSONObject jsonObj = new JSONObject(result);

                String status = jsonObj.getString("S");
                // Only a case-insensitive "ok" in S with a non-empty R.payload counts as success,
                // e.g. {"S":"ok","R":{"payload":""}} ends as ERROR.
                if ("ok".equalsIgnoreCase(status)) {
                    String payload = jsonObj
                            .getJSONObject("R")
                            .getString("payload");

                    if (!TextUtils.isEmpty(payload)) {
                        ContentValues values = new ContentValues();
                        values.put("body", payload);

                        MyLog.info("DownloadPayload succ! start update databases! smsID = " + smsId);
                        // SUCCEED is recorded before the row update, which the status check below
                        // relies on.
                        PayloadManager.setStatus(smsId, DownloadStatus.SUCCEED);
                        context.getContentResolver().update(
                                WifiMessage$Sms.CONTENT_URI, values, "_id = ?",
                                new String[]{smsId});
                        MyLog.info("DownloadPayload succ! finish update databases! smsID = " + smsId);
                        needOnMessageNotify = true;
                    }
                }
            } catch (JSONException e) {
                MyLog.error("jsonObj 转换失败. result = " + result, e);
            }

            // Covers a non-ok S, an empty payload and a parse error alike.
            if (PayloadManager.getStatus(smsId) != DownloadStatus.SUCCEED) {
                PayloadManager.setStatus(smsId, DownloadStatus.ERROR);
            }

            // A successful update does not get this extra notifyChange.
            if (!needOnMessageNotify) {
                MyLog.info("DownloadPayload error! start update databases! smsID = " + smsId);
                context.getContentResolver().notifyChange(WifiMessage$Sms.CONTENT_URI, null);
            }
        }
    } // public void run
}
