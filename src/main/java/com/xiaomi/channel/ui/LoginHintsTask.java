/*
 * Fetches user ids from the history endpoint and offers them as dropdown suggestions in the login
 * account field. In the background it builds a hints parameter from the device id and, when both
 * device and subscriber ids exist, a hash of device id, subscriber id and line number plus a
 * 16-character slice of that hash, then queries with host fallback. On the main thread the
 * collected ids become an ArrayAdapter on the account input, unless the activity is finishing.
 */
package com.xiaomi.channel.ui;

import android.net.Uri;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.ArrayAdapter;

import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel_mface.R;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LoginHintsTask extends AsyncTask {
    /**
     * Cap on how many suggestions are kept from the response.
     */
    private static final int MAX_HINT_COUNT = 6;
    final LoginActivity activity;
    /**
     * Filled on the worker thread in queryHints and read on the main thread in showHints after the
     * task completes.
     */
    private ArrayList<String> hints = new ArrayList<>();

    LoginHintsTask(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    protected Void queryHints(Void... voidArr) {
        // Device and subscriber ids can be null or empty, for example with no SIM; each hint part
        // is skipped when its inputs are empty.
        TelephonyManager telephonyManager = (TelephonyManager) this.activity.getSystemService("phone");
        String deviceId = telephonyManager.getDeviceId();
        String subscriberId = telephonyManager.getSubscriberId();
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(deviceId)) {
            sb.append(deviceId).append(",");
        }
        // The hash part needs both ids; a missing line number is replaced with an empty string so
        // the hash can still be computed.
        if (!TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(subscriberId)) {
            String line1Number = telephonyManager.getLine1Number();
            StringBuilder phoneIdBuilder = new StringBuilder();
            StringBuilder append = phoneIdBuilder.append(deviceId).append(subscriberId);
            if (TextUtils.isEmpty(line1Number)) {
                line1Number = "";
            }
            String hash = CommonUtils.hashString(append.append(line1Number).toString());
            // Characters 8 through 23 of the hash, 16 in all, are sent as a further hint after the
            // full hash, so the hash must be at least 24 characters long.
            String substring = hash.substring(8, 24);
            sb.append(hash).append(",").append(substring);
        }
        ArrayList arrayList = new ArrayList();
        String hintsParam = sb.toString();
        // Drops the trailing comma left when only the device id was appended: a lone device id "d"
        // is sent as "d" rather than "d,"; with no ids at all the parameter is empty.
        if (hintsParam.endsWith(",")) {
            hintsParam = hintsParam.substring(0, hintsParam.length() - 1);
        }
        arrayList.add(new BasicNameValuePair("hints", hintsParam));
        // A failure partway through logs the exception, keeps any hints already added, and the
        // task still completes.
        try {
            String withHostFallback = HttpRequestHelper.getWithHostFallback(Uri.parse(NetworkEndpoints.historyIdUrl), arrayList, this.activity);
            if (!TextUtils.isEmpty(withHostFallback)) {
                JSONObject jSONObject = new JSONObject(withHostFallback);
                // Only a response whose S field equals ok, ignoring case, is read; a missing key
                // throws JSONException, which is caught below.
                if (jSONObject.getString("S").equalsIgnoreCase("ok")) {
                    JSONArray jSONArray = jSONObject.getJSONArray("R");
                    for (int i = 0; i < jSONArray.length(); i++) {
                        JSONObject entry = jSONArray.getJSONObject(i);
                        // An entry contributes its userid only when its deviceid is empty, and at
                        // most 6 are kept.
                        if (TextUtils.isEmpty(entry.getString("deviceid")) && this.hints.size() < 6) {
                            this.hints.add(entry.getString("userid"));
                        }
                    }
                }
            }
        } catch (MalformedURLException e) {
            MyLog.logException(e);
        } catch (IOException e) {
            MyLog.logException(e);
        } catch (JSONException e) {
            MyLog.logException(e);
        }
        return null;
    }

    protected void showHints(Void voidR) {
        // If the login screen is finishing, the results are dropped and the account input is left
        // as it was.
        if (!this.activity.isFinishing()) {
            String[] strArr = new String[this.hints.size()];
            this.hints.toArray(strArr);
            this.activity.accountAdapter = new ArrayAdapter<>(this.activity, R.layout.dropdown_item, strArr);
            this.activity.accountInput.setAdapter(this.activity.accountAdapter);
            super.onPostExecute(voidR);
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return queryHints((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        showHints((Void) result);
    }
}
