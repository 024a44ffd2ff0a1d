/*
 * Fetches the user's points from the server and refreshes an optional on-screen counter.
 * fetchScores makes the HTTP request synchronously and is called from the background thread of
 * MiliCountsRefreshTask. That task writes score and oldScore here and updates the activity and
 * view given to the constructor; either of these may be null.
 */
package com.xiaomi.channel.mili;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.AsyncTaskUtils;
import com.xiaomi.channel.common.utils.JIDUtils;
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

public class MiliCounts {

  private static final String APP_ID = "1"; // APPID
  Activity activity = null;
  TextView scoreView = null;
  /**
   * Latest points from the server and the cached value shown before the fetch; the task compares
   * them to announce a gain.
   */
  int score = 0;
  int oldScore = 0;

  public MiliCounts() {
    this(null);
  }

  public MiliCounts(Activity activity) {
    this(activity, null);
  }

  public MiliCounts(final Activity activity, final View view) {
    this.activity = activity;
    this.scoreView = (TextView) view;
  }

  public static JSONArray fetchScores() {
    // The account's node id is placed into the URL and also sent as the uuid parameter.
    final String uuid = JIDUtils.getNode(XiaoMiJID.getBareJidFor(AppGlobals.getApplication()));
    Uri uri = Uri.parse(String.format(NetworkEndpoints.scoreUrl, uuid));
    List<NameValuePair> params = new ArrayList<NameValuePair>();
    params.add(new BasicNameValuePair("uuid", uuid));
    params.add(new BasicNameValuePair("appid", APP_ID));
    try {
      String response = HttpRequestHelper.getWithParamsAndContext(uri, params, AppGlobals.getApplication());
      if (response != null && !TextUtils.isEmpty(response)) {
        JSONObject json;
        json = new JSONObject(response);
        // An empty description means success and returns data.scores; a non-empty one is logged
        // with its code and null is returned. A missing description key throws JSONException,
        // which is logged and also yields null.
        if (!"".equalsIgnoreCase(json.getString("description"))) {
          final String tempDescript = json.optString("description");
          final int code = json.optInt("code");

          MyLog.d("code " + code + " description" + tempDescript);
        } else {
          return json.getJSONObject("data").getJSONArray("scores");
        }
      }
    } catch (MalformedURLException e) {
      MyLog.error("MiliCounts.getMiliCounts", e);
    } catch (IOException e) {
      MyLog.error("MiliCounts.getMiliCounts", e);
    } catch (JSONException e) {
      MyLog.error("MiliCounts.getMiliCounts", e);
    }

    return null;
  }

  public void refreshScores() {
    final MiliCountsRefreshTask task = new MiliCountsRefreshTask(this);
    AsyncTaskUtils.executeTask(task, new Void[] {});
  }

}
