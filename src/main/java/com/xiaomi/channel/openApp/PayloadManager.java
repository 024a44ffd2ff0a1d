/*
 * Tracks payload download status per message id in a synchronized map and starts
 * PayloadDownloadTask through ChannelApplication.execute; the task fetches with
 * fetchPayloadContent and sets SUCCEED or ERROR.
 */
package com.xiaomi.channel.openApp;

import android.content.Context;
import android.net.Uri;

import com.xiaomi.channel.ChannelApplication;
import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.MyLog;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PayloadManager {

    private static Map<String, DownloadStatus> downloadStatuses = Collections
            .synchronizedMap(new HashMap<String, DownloadStatus>());

    /**
     * Null for an id never started or already removed.
     */
    public static DownloadStatus getStatus(String smsId) {
        return downloadStatuses.get(smsId);
    }

    public static void setStatus(String key, DownloadStatus status) {
        downloadStatuses.put(key, status);
    }

    /**
     * The payload argument is the payload id, passed on in ADD_TO_DOWN mode.
     */
    public static void startPayloadDownload(final Context context, final String appId, final String payload,
                                            final String smsId) {
        startDownload(context, appId, payload, smsId, DownloadMode.ADD_TO_DOWN);
    }

    /**
     * Only ADD_TO_DOWN marks the id DOWNLOADING first; NOT_ADD_TODOWNLOAD keeps whatever status
     * the id had until the task sets its result.
     */
    public static void startDownload(final Context context, final String appId, final String payload,
                                     final String smsId, DownloadMode mode) {
        if (mode == DownloadMode.ADD_TO_DOWN) {
            setStatus(smsId, DownloadStatus.DOWNLOADING);
        }

        ChannelApplication.execute(new PayloadDownloadTask(context, appId, payload, smsId));
    }

    static String fetchPayloadContent(Context context, String appId, String payload) {
        // appPayloadUrl is filled with uuid, app id and payload id in that order, and the same
        // three values are also sent as query parameters.
        String url = String.format(NetworkEndpoints.appPayloadUrl,
                XiaoMiAccount.getInstance(context).getUuid(), appId, payload);

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uuid", XiaoMiAccount.getInstance(context).getUuid()));
        params.add(new BasicNameValuePair("app_id", appId));
        params.add(new BasicNameValuePair("payload_id", payload));

        try {
            return HttpRequestHelper.getWithParamsAndContext(Uri.parse(url), params, context);
        } catch (MalformedURLException e) {
            MyLog.error("getPayloadContent 请求失败, uri转换失败, url = " + url, e);
        } catch (IOException e) {
            MyLog.error("getPayloadContent 请求失败, IO出现问题, url = " + url, e);
        }
        // Null after a malformed URL or IO error, which PayloadDownloadTask treats as an empty
        // result.
        return null;
    }

    /**
     * After removal getStatus returns null for this id.
     */
    public static void removeStatus(String smsId) {
        downloadStatuses.remove(smsId);
    }
}
