/*
 * Fetches a ranked host list for one network type off the main thread and applies it when the
 * request completes. doInBackground builds the request and calls
 * HttpRequestHelper.getWithHostFallback. onPostExecute parses the reply into HostManager's shared
 * maps, stores ISP details and the fetch time where they apply, then notifies every registered
 * HostListener. A failed request, a status other than ok, or a JSONException notifies no listener.
 */
package com.xiaomi.channel.common.network;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.PreferenceUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

final class HostFetchTask extends AsyncTask {
    final Context context;
    /**
     * A positive tid selects the template URL, adds a tid parameter and skips saving ISP info;
     * fetchHosts passes -1.
     */
    final int tid;
    final int netType;

    HostFetchTask(Context context, int tid, int netType){
        this.context = context;
        this.tid = tid;
        this.netType = netType;
    }

    protected String requestHostList(Void[] params){
        // A user who is not logged in sends uuid 0, both in the URL and in the parameters.
        String uuid="0";
        if (XiaoMiJID.isLoggedIn(this.context)) {
            uuid = XiaoMiJID.getInstance(this.context).getUserId();
        }
        String url;
        if (this.tid > 0){
            url = String.format(NetworkEndpoints.networkTempletUrl, new Object[]{uuid});
        } else {
            url = String.format(NetworkEndpoints.networkBucketUrl, new Object[]{uuid});
        }

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("uuid", uuid));

        if (this.netType == 0) {
            nameValuePairs.add(new BasicNameValuePair("type", "wifi"));
        } else {
            nameValuePairs.add(new BasicNameValuePair("type", "wap"));
        }

        if (this.tid > 0) {
            nameValuePairs.add(new BasicNameValuePair("tid", String.valueOf(this.tid)));
        }

        // response stays null on IOException, and handleHostResponse treats null like an empty
        // body and does nothing.
        String response = null;
        try {
            response = HttpRequestHelper.getWithHostFallback(Uri.parse(url), nameValuePairs, this.context);
        } catch (IOException ex) {
            MyLog.error("请求推荐IP列表失败！！！ url = " + url);
        }

        return response;
    }

    protected void handleHostResponse(String result) {
        if(!TextUtils.isEmpty(result)){
            try{
                JSONObject jResponse = new JSONObject(result);

                if ("ok".equalsIgnoreCase(jResponse.optString("S"))
                         && jResponse.optJSONObject("R") != null){
                    JSONObject jRData = jResponse.getJSONObject("R");
                    // Wi-Fi lists fill HOST_MAPS from index 0 and any other type fills from index
                    // 8, the WAP half. Only the WAP branch records the fetch time that
                    // isHostListExpired reads.
                    if(this.netType == HostManager.NET_WIFI){

                        // getJSONObject throws when the branch key is absent, which jumps to the
                        // catch and skips the listeners.
                        HostManager.parseHostsJson(jRData.getJSONObject("wifi"), 0);
                    } else {
                        HostManager.parseHostsJson(jRData.getJSONObject("wap"), HostManager.HOST_TYPE_NAMES.length);
                        PreferenceUtils.putLong2(context, HostManager.PREF_LAST_GET_IPS, System.currentTimeMillis());
                    }

                    if(this.tid <= 0){
                        HostManager.saveIspInfo(jRData, this.netType, this.context);
                    }

                    // This runs from onPostExecute, so listeners are called on the main thread,
                    // and only after parsing and ISP saving succeed.
                    Iterator iterator = HostManager.listeners.iterator();
                    while (iterator.hasNext()){
                        HostListener listener = (HostListener)iterator.next();
                        listener.onHostsUpdated();
                    }
                }
            } catch(JSONException ex){
                MyLog.error("Json转换失败，result = " + result);
            }
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return requestHostList((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object params) {
        handleHostResponse((String) params);
    }
}
