/*
 * Fetches the incremental open-app list on a background thread and applies it on the main thread.
 * Updated entries are written and deleted ids removed through WifiMessage.OpenAppList, then
 * OpenAppManager.refresh rebuilds the in-memory lists. The flag under OpenAppManager.failedPrefKey
 * is set on an empty response and cleared after a successful apply, and the server's "ts" becomes
 * the next sync time.
 */
package com.xiaomi.channel.openApp;

import com.xiaomi.channel.providers.WifiMessage;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.sync.SyncManager;
import com.xiaomi.channel.util.MLPreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchOpenAppListTask extends AsyncTask<Void, Void, String> {
    private final Context context;
    /**
     * Sent as pver only when above 0; 0 means there is no previous version to report.
     */
    private int versionCode = 0;

    /**
     * Takes the version code saved under "key_old_version_code", or stays 0 when that key is
     * absent.
     */
    FetchOpenAppListTask(Context context) {
        this.context = context;
        if (MLPreferenceUtils.containsKey(context, "key_old_version_code")) {   //上次拉应用版本信息不为空
            versionCode = MLPreferenceUtils.getInt2(context, "key_old_version_code", -1);
        }
    }

    FetchOpenAppListTask(Context context, int versionCode) {
        this.context = context;
        this.versionCode = versionCode;
    }

    @Override
    protected String doInBackground(Void... params) {
        return fetchJson(params);
    }

    @Override
    protected void onPostExecute(String result) {
        parseResponse(result);
    }

    /**
     * 从服务器获取应用列表
     */
    protected String fetchJson(Void[] params) {
        String result = OpenAppManager.requestOpenAppJson(context, versionCode);
        return result;
    }

    protected void parseResponse(String result) {
        // An empty or null response (requestOpenAppJson returns null on errors) marks the fetch as
        // failed; a non-"ok" result or a missing data object changes nothing.
        if (TextUtils.isEmpty(result)) {
            MLPreferenceUtils.putBoolean(context, OpenAppManager.failedPrefKey, true);   //拉应用失败
        } else {
            try {
                JSONObject resultJson = new JSONObject(result);
                String r = resultJson.optString("result");
                if ("ok".equalsIgnoreCase(r)) {
                    JSONObject dataJsonObject = resultJson.optJSONObject("data");
                    if (dataJsonObject == null) {
                        return;
                    }
                    // The saved old version is dropped only after an "ok" response with data, so
                    // until then a later default-constructed task sends it again.
                    if (versionCode > 0) {
                        MLPreferenceUtils.removePreference(context, "key_old_version_code");
                    }

                    /**
                     * 将更新了的内容写入数据库
                     */
                    List<OpenAppInfo> openAppInfos = new ArrayList<OpenAppInfo>();
                    JSONArray updatedInfosJson = dataJsonObject.optJSONArray("update");
                    if (null != updatedInfosJson && updatedInfosJson.length() > 0) {
                        for (int i = 0; i < updatedInfosJson.length(); i++) {
                            // Entries that OpenAppInfo.fromJson returns as null are skipped; the
                            // database update runs only for a non-empty array.
                            OpenAppInfo info = OpenAppInfo.fromJson(updatedInfosJson.getJSONObject(i));
                            if (info != null) {
                                openAppInfos.add(info);
                            }
                        }
                        WifiMessage.OpenAppList.updateApps(openAppInfos, context);
                    }
                    openAppInfos.clear();

                    /**
                     * 将删除的条目删除数据库
                     */
                    JSONArray deletedInfosJson = dataJsonObject.optJSONArray("del");
                    if (null != deletedInfosJson && deletedInfosJson.length() > 0) {
                        String[] deletedAppIds = new String[deletedInfosJson.length()];
                        for (int i = 0; i < deletedInfosJson.length(); i++) {
                            deletedAppIds[i] = deletedInfosJson.getString(i);
                        }
                        WifiMessage.OpenAppList.deleteApps(deletedAppIds, context);
                    }

                    OpenAppManager.refresh(context);
                    MLPreferenceUtils.removePreference(context, OpenAppManager.failedPrefKey);
                    // A missing "ts" throws JSONException, caught below: the lists are already
                    // refreshed and the failure flag cleared, but the sync time is left unchanged.
                    long timestamp = dataJsonObject.getLong("ts");
                    SyncManager.setOpenTime(context, timestamp); //成功更新应用列表后才记录上一次更新时间
                }
            } catch (JSONException e) {
                MyLog.error("getAndInitOpenAppList 挂了...result = " + result, e);
            }
        }
    }
}
