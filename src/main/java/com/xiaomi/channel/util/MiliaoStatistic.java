/*
 * Collects per-host network statistics in the private "stat_pref" preferences and uploads them,
 * together with two other counter stores. recordSpeed adds bytes and elapsed time, and
 * recordResult adds success and failure counts, under keys built from the request type, host,
 * network kind (1 for wifi, 2 otherwise) and the stored ISP name for that network. uploadStats
 * runs at most once per 24 hours. It turns the speed entries into a JSON "speed" array and posts
 * it, then posts the "logs" and "logs_web_app" counters as t/v pairs. Each store is cleared only
 * after its request returns without an exception. The remaining record methods hand their work to
 * ChannelApplication tasks, and uploadEvent posts a single event directly.
 */
package com.xiaomi.channel.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.xiaomi.channel.ChannelApplication;
import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.StatisticUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MiliaoStatistic extends StatisticUtils {
    private static final String STAT_PREF_NAME = "stat_pref";
    private static final String KEY_LAST_UPLOAD = "stat_last_upload";
    public static final String LOGS_PREF_NAME = "logs";
    public static final String WEB_APP_LOGS_PREF_NAME = "logs_web_app";

    /**
     * Request type codes used as the first key segment; uploadStats maps 1, 2 and 3 to the api
     * names "34", "W4" and "XMPPLogin" and skips any other type.
     */
    public static final int TYPE_HTTP = 1;
    public static final int TYPE_WEB = 2;
    public static final int TYPE_XMPP = 3;

    public static void recordTask(int type, Context context) {
        // The queued task gets the application-wide context instead of the caller's context.
        context = context.getApplicationContext();
        ChannelApplication.queueTask(new StatisticUploadTask(context, type));
    }
    
    public static void recordSpeed(int type, String host, long bytes, long timeInMillis, Context context) {
        // Nothing is recorded when offline, when the host is empty, or for a zero or negative byte
        // count, so such a call never adds time to a total.
        if (!CommonUtils.isNetworkAvailable(context) || TextUtils.isEmpty(host) || bytes <= 0) {
            return;
        }

        // 1: wifi, 2: gprs
        int networkType;
        if (CommonUtils.isWifiConnected(context)) {
            networkType = 1;
        } else {
            networkType = 2;
        }

        String isp;
        if (networkType == 1) {
            isp = MLPreferenceUtils.getSettingString(context, "pref_isp_wifi", "");
        } else {
            isp = MLPreferenceUtils.getSettingString(context, "pref_isp_gprs", "");
        }

        // For type 1, host "h", wifi and ISP "x" the key is "1_h_1_x"; a stored "2048_500" plus
        // 1024 bytes in 300 ms becomes "3072_800" (bytes_milliseconds).
        String key = type + "_" + host + "_" + networkType + "_" + isp;
        SharedPreferences pref = context.getSharedPreferences(STAT_PREF_NAME, Context.MODE_PRIVATE);
        // A missing key defaults to "0_0", so the first sample starts from zero totals.
        String speed = pref.getString(key, "0_0");

        String[] tmp = speed.split("_");
        int acceptedBytes = Integer.parseInt(tmp[0]);
        long totalTimeInMillis = Long.parseLong(tmp[1]);

        acceptedBytes += bytes;
        totalTimeInMillis += timeInMillis;
        speed = String.format("%d_%d", acceptedBytes, totalTimeInMillis);

        // commit() writes synchronously, so the new total is stored before the method returns.
        pref.edit().putString(key, speed).commit();
    }

    public static void recordLookup(final int type,final String dns, Context context) {
        // Unlike recordTask and recordCounter, this passes the caller's context on unchanged.
        ChannelApplication.queueTask(new StatisticPostTask(context, type, dns));
    }

    public static void recordResult(int type,String host,boolean succ,Context context){
        if(!CommonUtils.isNetworkAvailable(context)){
            return;
        }
        int networkType;
        if(CommonUtils.isWifiConnected(context)){
            networkType = 1;
        } else{
            networkType = 2;
        }

        String isp;
        if(networkType == 1){
            isp = MLPreferenceUtils.getSettingString(context, "pref_isp_wifi", "");
        }else{
            isp = MLPreferenceUtils.getSettingString(context, "pref_isp_gprs", "");
        }

        // The counts use the speed key plus "_succ" and are stored as "successes_failures", e.g.
        // "3_1" becomes "4_1" after one success.
        String key = type + "_" + host + "_" + networkType + "_" + isp + "_succ";
        SharedPreferences pref = context.getSharedPreferences(STAT_PREF_NAME, Context.MODE_PRIVATE);
        String counts = pref.getString(key,"0_0");
        String[] countParts = counts.split("_");
        int successTimes = Integer.parseInt(countParts[0]);
        int failedTimes = Integer.parseInt(countParts[1]);
        if(succ){
            successTimes++;
        }else {
            failedTimes++;
        }
        counts = String.format("%d_%d", successTimes, failedTimes);

        // The plain speed key is rebuilt so that a "0_0" speed entry can be created when none
        // exists. uploadStats only visits speed entries and reads the "_succ" entry next to each
        // one, so without this placeholder the counts would not be uploaded.
        key = type + "_" + host + "_" + networkType + "_" + isp;

        SharedPreferences.Editor e = pref.edit();
        if (!pref.contains(key)) {
            e.putString(key, "0_0");
        }
        // The placeholder and the counts go through one editor and are written by a single commit.
        e.putString(key + "_succ", counts).commit();

    }

    public static void uploadStats(Context context) {
        final long now = System.currentTimeMillis();
        // 24 * 60 * 60 * 1000 = 86,400,000 ms; lastUpload defaults to 0, so the first call ever
        // passes the check.
        final long interval = 24 * 60 * 60 * 1000;
        final SharedPreferences pref = context.getSharedPreferences(STAT_PREF_NAME, Context.MODE_PRIVATE);
        final long lastUpload = pref.getLong(KEY_LAST_UPLOAD, 0);
        // This return ends the whole method, so the "logs" and "logs_web_app" uploads below are
        // also limited to once per interval.
        if (now - lastUpload <= interval) {
            return;
        }

        JSONObject result = new JSONObject();
        JSONArray array = new JSONArray();
        JSONObject json;
        Map<String, ?> stats = pref.getAll();
        try {
            for (Map.Entry<String, ?> stat : stats.entrySet()) {
                // Skips the upload timestamp, which is stored as a long rather than a bytes_time
                // string.
                if (stat.getKey().equals(KEY_LAST_UPLOAD)) {
                    continue;
                }

                String key = stat.getKey();
                String[] keys = key.split("_");
                // speed entries only; the matching "_succ" entries are read below
                if (keys.length == 9&&!keys[8].contains("succ")) {
                    json = new JSONObject();

                    int type = Integer.parseInt(keys[0]);
                    if (type == TYPE_HTTP) {
                        json.put("api", "34");
                    } else if (type == TYPE_WEB) {
                        json.put("api", "W4");
                    } else if(type == TYPE_XMPP) {
                        json.put("api", "XMPPLogin");
                    } else {
                        continue;
                    }

                    json.put("host", keys[1]);

                    int networkType = Integer.parseInt(keys[2]);
                    // Any network value other than 1 is reported as "gprs".
                    if (networkType == 1) {
                        json.put("network", "wifi");
                    } else  {
                        json.put("network", "gprs");
                    }


                    json.put("isp", keys[3]);
                    json.put("prov", keys[4]);
                    json.put("city", keys[5]);
                    json.put("country", keys[6]);
                    json.put("ip", keys[7]);
                    json.put("tid", keys[8]);

                    String[] values = ((String) stat.getValue()).split("_");
                    int bytes = Integer.parseInt(values[0]);
                    long timeInMillis = Long.parseLong(values[1]);
                    // Milliseconds per 1000 bytes: 500 ms over 2048 bytes gives 1000 * 500 / 2048
                    // = 244 with integer division; a zero byte total gives 0 instead of dividing
                    // by zero.
                    long value = bytes > 0 ? (1000 * timeInMillis / bytes) : 0;
                    json.put("value", value);


                    key += "_succ";
                    // When counts exist, the first stored number (the one recordResult increments
                    // on success) is sent as "fail" and the second as "try".
                    if (pref.contains(key)) {
                        values = pref.getString(key,"0_0").split("_");
                        int successTimes = Integer.parseInt(values[0]);
                        int num = Integer.parseInt(values[1]);
                        json.put("try", num);
                        json.put("fail", successTimes);
                    }

                    array.put(json);
                }
            }

            // The array may be empty; the payload is posted anyway.
            result.put("speed", array);

            String uploadValue = result.toString();
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            String uuid = XiaoMiAccount.getInstance(context).getUserId();
            params.add(new BasicNameValuePair("uuid", uuid));
            // Type 7 marks the speed payload, as against "MERGE" and "web_app_times_and_time" for
            // the two counter uploads below.
            params.add(new BasicNameValuePair("t", String.valueOf(7)));
            params.add(new BasicNameValuePair("value", uploadValue));
            String url = String.format(NetworkEndpoints.logUrl, uuid);
            HttpRequestHelper.requestWithHost(context, url, params, false);

            // Clear must come before the timestamp write, because the reverse order would wipe
            // KEY_LAST_UPLOAD and allow another upload at once. Any caught exception skips both
            // lines and keeps the data and the old timestamp for a later call.
            pref.edit().clear().commit();
            pref.edit().putLong(KEY_LAST_UPLOAD, now).commit();
        }catch (IOException ex) {
            MyLog.logException(ex);
        } catch (NumberFormatException ex) {
            MyLog.logException(ex);
        } catch (JSONException ex) {
            MyLog.logException(ex);
        }

        // Runs even when the speed upload failed, because the block above catches its own
        // exceptions.
        try {
            JSONArray arr = new JSONArray();
            SharedPreferences featureCounter = context.getSharedPreferences(LOGS_PREF_NAME, 0);
            Map<String, ?> map = featureCounter.getAll();
            if (map != null && map.size() > 0) {
                for (Map.Entry<String, ?> entry : map.entrySet()) {
                    appendLog(context, arr, entry.getKey(), entry.getValue());
                }
            }
            if (arr.length() != 0) {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                String uuid = XiaoMiAccount.getInstance(context).getUserId();
                params.add(new BasicNameValuePair("uuid", uuid));
                params.add(new BasicNameValuePair("t", "MERGE"));
                params.add(new BasicNameValuePair("addition", arr.toString()));
                String url = String.format(NetworkEndpoints.logUrl, uuid);
                HttpRequestHelper.requestWithHost(context, url, params, false);
                // The store is cleared only when something was sent and the request did not throw.
                featureCounter.edit().clear().commit();
            }
        } catch (IOException ex) {
            MyLog.logException(ex);
        } catch (NumberFormatException ex) {
            MyLog.logException(ex);
        } catch (JSONException ex) {
            MyLog.logException(ex);
        }

        try {
            JSONArray arr = new JSONArray();
            SharedPreferences webAppCounter = context.getSharedPreferences(WEB_APP_LOGS_PREF_NAME, 0);
            Map<String, ?> map = webAppCounter.getAll();
            if (map != null && map.size() > 0) {
                for (Map.Entry<String, ?> entry : map.entrySet()) {
                    appendLog(context, arr, entry.getKey(), entry.getValue());
                }
            }
            if (arr.length() == 0) {
                // The method ends here anyway, so this only skips posting an empty array.
                return;
            }
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            String uuid = XiaoMiAccount.getInstance(context).getUserId();
            params.add(new BasicNameValuePair("uuid", uuid));
            params.add(new BasicNameValuePair("t", "web_app_times_and_time"));
            params.add(new BasicNameValuePair("addition", arr.toString()));
            String url = String.format(NetworkEndpoints.logUrl, uuid);
            HttpRequestHelper.requestWithHost(context, url, params, false);
            webAppCounter.edit().clear().commit();
        } catch (IOException ex) {
            MyLog.logException(ex);
        } catch (NumberFormatException ex) {
            MyLog.logException(ex);
        } catch (JSONException ex) {
            MyLog.logException(ex);
        }
    }

    public static void recordEvent(Context context, String event, int times) {
        ChannelApplication.execute(new WebAppLogWriter(context, event, times));
    }

    /**
     * Each entry becomes {"t": key, "v": value as string}, so an int 3 is sent as "3".
     */
    private static void appendLog(Context context, JSONArray arr, String key, Object value) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("t", key);
        object.put("v", value.toString());
        arr.put(object);
    }

    public static void recordCounter(Context context, int type) {
        context = context.getApplicationContext();
        ChannelApplication.queueTask(new StatisticSendTask(context, type));
    }

    /**
     * Posts one count of 1 for the given type without a user (uuid "0" and URL formatted with 0).
     * Unlike uploadStats, IOException reaches the caller.
     */
    public static void uploadEvent(final Context context, final int types) throws IOException {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uuid", "0"));
        params.add(new BasicNameValuePair("t", String.valueOf(types)));
        params.add(new BasicNameValuePair("value", "1"));
        String url = String.format(NetworkEndpoints.logUrlV2, Integer.valueOf(0));
        HttpRequestHelper.postWithDefaultHosts(context, url, params);
    }

    @Override
    protected void onRecordStatistic(Context context, int type) {
        // Overrides the StatisticUtils hook by passing this instance, the context and the type to
        // a LogPreferenceWriter.
        ChannelApplication.execute(new LogPreferenceWriter(this, context, type));
    }
}
