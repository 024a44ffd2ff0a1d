/*
 * Looks up nearby users for the shake feature off the UI thread and hands the result back to
 * ShakeHandsActivity. The background step sends the account uuid, the activity's helper latitude
 * and longitude, and WallManager's location info to the lbsShake endpoint, then parses the reply
 * into a map keyed by userId. The UI step resets the activity's state and progress dialog, fills
 * the static fields of ShakeHandsListActivity, and either shows a "no friends" toast or opens the
 * list screen. Both steps read and write the activity's fields directly, and the activity's
 * ignoreResult flag can drop one result.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.sync.WallManager;
import com.xiaomi.channel_mface.R;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class NearbyUsersTask extends AsyncTask {
    final ShakeHandsActivity activity;

    NearbyUsersTask(ShakeHandsActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns null on a network or JSON error, on an empty response, or when the status is not
     * "ok" (case-insensitive). An "ok" reply with an empty R array gives an empty map, which
     * showNearbyUsers handles the same way as null.
     */
    protected HashMap<String, ShakeHandsActivity.NearbyShakingUserData> queryNearbyUsers(Void... args) {
        HashMap<String, ShakeHandsActivity.NearbyShakingUserData> userDataMap = null;
        try {
            String uuid = XiaoMiAccount.getInstance(activity).getUuid();
            // The uuid is put into the endpoint's format string and is also sent again as a query
            // parameter.
            String uri = String.format(NetworkEndpoints.lbsShakeUrl, uuid);
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("uuid", uuid));
            params.add(new BasicNameValuePair("latitude", String.valueOf(activity.helper.latitude)));
            params.add(new BasicNameValuePair("longitude", String.valueOf(activity.helper.longitude)));
            params.add(new BasicNameValuePair("addInfo", WallManager.getInstance().buildLocationInfo()));
            // Blocking network call, made on the AsyncTask worker thread.
            String response = HttpRequestHelper.getWithParamsAndContext(Uri.parse(uri), params, activity);
            if (!TextUtils.isEmpty(response)) {
                JSONObject json = new JSONObject(response);
                int i = 0;
                // getString throws JSONException when "S" is missing, so the catch below runs and
                // the result stays null.
                String status = json.getString("S");
                if ("ok".equalsIgnoreCase(status)) {
                    JSONArray jsonArray = json.getJSONArray("R");
                    HashMap<String, ShakeHandsActivity.NearbyShakingUserData> foundUsers = new HashMap<String, ShakeHandsActivity.NearbyShakingUserData>();
                    ArrayList<String> keyList = new ArrayList<String>();
                    while (i < jsonArray.length()) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        ShakeHandsActivity.NearbyShakingUserData userData = new ShakeHandsActivity.NearbyShakingUserData();
                        // nickName, userId, distance and relation are required, so one missing
                        // field throws and drops the whole list. sign, sex and image fall back to
                        // empty strings, and "v" falls back to 0.
                        userData.nickName = jsonObject.getString("nickName");
                        userData.userId = jsonObject.getString("userId");
                        userData.distance = jsonObject.getInt("distance");
                        userData.relation = jsonObject.getInt("relation");
                        userData.sign = jsonObject.optString("sign");
                        userData.sex = jsonObject.optString("sex");
                        userData.image = jsonObject.optString("image");
                        userData.verifiedType = jsonObject.optInt("v", 0);
                        // A repeated userId keeps only its last entry in the map but is added to
                        // keyList once per occurrence.
                        foundUsers.put(userData.userId, userData);
                        // keyList keeps the server's order, which the HashMap does not.
                        keyList.add(userData.userId);
                        i++;
                    }
                    // The static field is set only after the whole array has parsed, so a parse
                    // error leaves the previous userJids in place.
                    ShakeHandsListActivity.userJids = keyList;
                    userDataMap = foundUsers;
                }
            }
        } catch (MalformedURLException e) {
            MyLog.error(e);
        } catch (IOException e) {
            MyLog.error(e);
        } catch (JSONException e) {
            MyLog.error(e);
        }
        return userDataMap;
    }

    protected void showNearbyUsers(HashMap<String, ShakeHandsActivity.NearbyShakingUserData> users) {
        // State 2 is the value ShakeClickListener checks before it starts another shake, so
        // shaking is re-enabled whatever the outcome.
        activity.state = 2;
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
            activity.progressDialog = null;
        }
        // A set ignoreResult drops this result and clears the flag, so each set suppresses one
        // result.
        if (!activity.ignoreResult) {
            if (users == null || users.size() <= 0) {
                // A fresh empty map replaces any earlier results, so stale users from a previous
                // shake are not kept.
                ShakeHandsListActivity.nearbyUsers = new HashMap<String, ShakeHandsActivity.NearbyShakingUserData>();
                activity.resetUi();
                Toast.makeText(activity, R.string.find_no_friends, Toast.LENGTH_SHORT).show();
            } else {
                ShakeHandsListActivity.nearbyUsers = users;
                // The sensor listener is removed before the list screen opens, so further shakes
                // stop reaching this activity.
                activity.sensorManager.unregisterListener(activity);
                Intent intent = new Intent(activity, ShakeHandsListActivity.class);
                // The coordinates used for the query are passed on to the list screen.
                intent.putExtra("ext_lati", activity.helper.latitude);
                intent.putExtra("ext_long", activity.helper.longitude);
                activity.startActivity(intent);
            }
        } else {
            activity.ignoreResult = false;
        }
        super.onPostExecute(users);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return queryNearbyUsers((Void[]) params);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onPostExecute(final Object result) {
        // The result is the map or null from queryNearbyUsers.
        showNearbyUsers((HashMap) result);
    }
}
