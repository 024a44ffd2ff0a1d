/*
 * Fills LoginActivity's account drop-down with user ids the server links to this device.
 * doInBackground builds a comma-joined hints string from telephony ids and sends it through
 * HttpRequestHelper.getWithHostFallback to historyIdUrl. It keeps up to MAX_ACCOUNTS ids from the
 * R array. onPostExecute runs on the main thread, wraps the ids in an ArrayAdapter and sets it on
 * accountInput. accountIds is written only by the worker and read only after it finishes.
 */
package com.xiaomi.channel.common.account.ui;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.ArrayAdapter;

import com.xiaomi.channel_mface.R;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DeviceAccountsTask extends AsyncTask<Void, Void, Void> {
  /**
   * Cap on offered ids; matches found after the sixth are skipped, not swapped in.
   */
  private static final int MAX_ACCOUNTS = 6;

  final LoginActivity loginActivity;
  private ArrayList<String> accountIds = new ArrayList<String>();

  DeviceAccountsTask(LoginActivity loginActivity) {
    this.loginActivity = loginActivity;
  }

  protected Void doInBackground(Void... params) {
    TelephonyManager manager = (TelephonyManager)this.loginActivity
        .getSystemService(Context.TELEPHONY_SERVICE);
    String deviceId = manager.getDeviceId();
    String imsi = manager.getSubscriberId();

    // Hints: device id, then a hash of device id + imsi + phone number and a slice of that hash
    StringBuilder sb = new StringBuilder();
    if (!TextUtils.isEmpty(deviceId)) {
      sb.append(deviceId).append(",");
    }
    // The hash is built only when both the device id and the IMSI exist. A missing line number
    // adds nothing rather than failing.
    if (!TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(imsi)) {
      String phoneNumber = manager.getLine1Number();
      StringBuilder imsi_sb = new StringBuilder();
        imsi_sb.append(deviceId).append(imsi).append(TextUtils.isEmpty(phoneNumber) ? ""
            : phoneNumber);
      String id1 = CommonUtils.md5(imsi_sb.toString());
      // Takes characters 8 through 23 of the hash, a 16-character slice.
      String id2 = id1.substring(8, 24);
      sb.append(id1).append(",").append(id2);
    }

    List<NameValuePair> infos = new ArrayList<NameValuePair>();
    String huawei = sb.toString();
    // Drops the trailing comma left when only the device id was known, so "D," becomes "D". With
    // no ids at all the hint is sent empty.
    if (huawei.endsWith(",")) {
      huawei = huawei.substring(0, huawei.length() - 1);
    }
    infos.add(new BasicNameValuePair("hints", huawei));
    try {
      String result = HttpRequestHelper.getWithHostFallback(Uri.parse(NetworkEndpoints.historyIdUrl), infos,
          this.loginActivity);
      if (!TextUtils.isEmpty(result)) {
        JSONObject object = new JSONObject(result);
        // A missing S or R key, or a missing deviceid or userid in an entry, throws JSONException
        // and ends the loop. Ids already added are kept.
        if (object.getString("S").equalsIgnoreCase("ok")) {
          JSONArray array = object.getJSONArray("R");
          for (int i = 0; i < array.length(); ++i) {
            JSONObject uidObject = array.getJSONObject(i);
            // Only accounts without a bound device are offered
            if (TextUtils.isEmpty(uidObject.getString("deviceid"))
                && accountIds.size() < MAX_ACCOUNTS) {
              accountIds.add(uidObject.getString("userid"));
            }
          }
        }
      }
    } catch (MalformedURLException e) {
      MyLog.error(e);
    } catch (IOException e) {
      MyLog.error(e);
    } catch (JSONException e) {
      MyLog.error(e);
    }
    return null;
  }

  protected void onPostExecute(Void unused) {
    // Leaves the views alone once the activity is finishing. After any earlier failure the adapter
    // gets an empty array, clearing the suggestions.
    if (!this.loginActivity.isFinishing()) {
      String[] devices = new String[accountIds.size()];
      accountIds.toArray(devices);
      this.loginActivity.accountAdapter = new ArrayAdapter<String>(this.loginActivity,
          R.layout.account_dropdown_item, devices);
      this.loginActivity.accountInput.setAdapter(this.loginActivity.accountAdapter);
      super.onPostExecute(unused);
    }
  }
}
