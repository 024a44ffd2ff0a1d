/*
 * Fetches the current user's advertisement list over HTTP on a background thread, then parses it
 * on the main thread. It saves the time and the raw ads array, replaces the manager's array and
 * notifies its listeners with fresh set to true. AdvertisementManager.refreshAdvertisements starts
 * this task, and the preference string written here is what AdvertisementManager.loadFromCache
 * reads back.
 */
package com.xiaomi.channel.sync;

import com.xiaomi.channel.account.XiaoMiAccount;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.xiaomi.channel.account.AccountInfo;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.util.MLPreferenceUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AdvertisementFetchTask extends AsyncTask<Void, Void, String> {
    final AdvertisementManager manager;
    final Context context;

    AdvertisementFetchTask(AdvertisementManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    @Override
    protected String doInBackground(Void... params) {
        // The user id is passed to the endpoint format and also sent as the uuid parameter, along
        // with os=android.
        String baseUrl = String.format(NetworkEndpoints.adsUrl,
                XiaoMiAccount.getInstance(context).getUserId());
        String uuid = XiaoMiAccount.getInstance(context).getUserId();

        List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
        valuePairs.add(new BasicNameValuePair("uuid", uuid));
        valuePairs.add(new BasicNameValuePair("os", "android"));
        try {
            return HttpRequestHelper.getWithParamsAndContext(Uri.parse(baseUrl), valuePairs, context);
        } catch (IOException e) {
            MyLog.info("请求通知信息失败 with IOException");
        }
        // Returning null on a network failure sends processResponse into its empty-result branch,
        // which only logs.
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        // onPostExecute runs on the main thread, so the manager's array and its listeners are
        // changed there and not from doInBackground.
        processResponse(result);
    }

    protected void processResponse(String result){
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject response = new JSONObject(result);
                // A missing S or R key throws JSONException before anything is stored; the
                // exception is logged and the manager is left unchanged.
                String status = response.getString("S");
                if (status.equalsIgnoreCase("ok")
                        && response.getJSONObject("R") != null) {
                    if (response.has("R")) {
                        if (response.getJSONObject("R") != null) {
                            JSONObject json = response.getJSONObject("R");
                            SyncManager.setAdsTime(context, json.getLong("time"));
                            // setAdsTime has already run by the time a missing ads key throws
                            // here.
                            JSONArray jsonArray = json.getJSONArray("ads");

                            // The raw array is saved before the entries are parsed so
                            // loadFromCache can rebuild the same list later; last_ads_readed is
                            // reset to false with it.
                            MLPreferenceUtils.setSettingString(context, "advertisement", jsonArray.toString());
                            MLPreferenceUtils.setSettingBoolean(context, "last_ads_readed", false);

                            // The array is replaced before the entries are read. If an entry lacks
                            // content, url or icon, getString throws: slots from that index on
                            // stay null, notifyListeners is skipped, and the preferences are
                            // already written.
                            manager.advertisements = new Advertisement[jsonArray.length()];
                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONObject toolsJson = jsonArray.getJSONObject(j);
                                Advertisement advertisement = new Advertisement(manager,
                                        toolsJson.getString("content"),
                                        toolsJson.getString("url"),
                                        toolsJson.getString("icon"));
                                manager.advertisements[j] = advertisement;
                            }
                            // fresh is true here and false in loadFromCache, so listeners can tell
                            // a server update from a cache load.
                            manager.notifyListeners(true);
                        }
                    }
                }
            } catch (JSONException e) {
                MyLog.info("Json转换失败，result = "  + result);
            }
        } else {
            MyLog.info("请求通知信息失败 result = " + result);
        }
    }
}
