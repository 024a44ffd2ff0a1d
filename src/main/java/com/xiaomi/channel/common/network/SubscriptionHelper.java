/*
 * Provides a confirmation dialog whose OK button hands off to ConfirmDialogListener, plus blocking
 * subscribe and unsubscribe calls that post the current user id and a glbid to server endpoints.
 * Both calls perform network I/O on the calling thread. They return true only when the reply's "S"
 * field equals "ok", ignoring case.
 */
package com.xiaomi.channel.common.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.common.utils.MyLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionHelper {

  public static void showConfirmDialog(final Activity activity, String pguid, String glbid) {
    // Defaults showArrow to false.
    showConfirmDialog(activity, pguid, glbid, false);
  }

  public static void showConfirmDialog(final Activity activity,
                                       String pguid, String glbid, boolean showArrow) {
    // pguid fills the message template and becomes the listener's message, glbid becomes its url
    // and showArrow its forceRefresh. Cancel has no listener and only closes the dialog.
    new AlertDialog.Builder(activity)
        .setMessage(activity.getString(ResourceIds.confirmMessage, pguid))
        .setPositiveButton(ResourceIds.okButton, new ConfirmDialogListener(activity, pguid, glbid, showArrow))
        .setNegativeButton(ResourceIds.cancelButton, null)
        .create().show();
  }

  /**
   * @return true if subscribed successfully, false otherwise.
   */
  public static boolean subscribe(final Context ctx, final String glbId) {
    boolean result = false;
    // The user id is read twice: once for the URL template and once for the uuid parameter.
    String glbSubrelUrl = String.format(NetworkEndpoints.glbSubrelUrl, XiaoMiJID.getInstance(ctx).getUserId());
    List<NameValuePair> postParams = new ArrayList<NameValuePair>();
    postParams.add(new BasicNameValuePair("uuid", XiaoMiJID.getInstance(ctx).getUserId()));
    postParams.add(new BasicNameValuePair("glbid", glbId));
    try {
      String resultString = HttpRequestHelper.postWithApiHosts(ctx, glbSubrelUrl, postParams);
      // A null reply gives false. An empty string reaches the JSONObject constructor, throws
      // JSONException and also ends as false after logging.
      if (resultString != null) {
        JSONObject reportJSON = new JSONObject(resultString);
        String status = reportJSON.optString(ResponseCodes.STATUS_KEY);
        if (ResponseCodes.OK_LOWER.equalsIgnoreCase(status)) {
          result = true;
        }
      }
    } catch (JSONException e) {
      MyLog.error(e);
    } catch (IOException e) {
      MyLog.warn("订阅失败！！！ url = " + glbSubrelUrl);
    }
    return result;
  }

  public static boolean unsubscribe(final Context ctx, final String glbId) {
    boolean result = false;
    // Mirrors subscribe against the delete endpoint, except that both JSON and I/O failures are
    // logged together with the URL.
    String glbSubrelDeleteUrl = String.format(NetworkEndpoints.glbSubrelDeleteUrl, XiaoMiJID.getInstance(ctx).getUserId());
    List<NameValuePair> postParams = new ArrayList<NameValuePair>();
    postParams.add(new BasicNameValuePair("uuid", XiaoMiJID.getInstance(ctx).getUserId()));
    postParams.add(new BasicNameValuePair("glbid", glbId));
    try {
     String resultString = HttpRequestHelper.postWithApiHosts(ctx, glbSubrelDeleteUrl, postParams);
      if (resultString != null) {
        JSONObject reportJSON = new JSONObject(resultString);
        String status = reportJSON.optString(ResponseCodes.STATUS_KEY);
        if (ResponseCodes.OK_LOWER.equalsIgnoreCase(status)) {
          result = true;
        }
      }
    } catch (JSONException e) {
      MyLog.error("取消订阅失败！！！ url = " + glbSubrelDeleteUrl, e);
      result = false;
    } catch (IOException e) {
      MyLog.error("取消订阅失败！！！ url = " + glbSubrelDeleteUrl, e);
      result = false;
    }
    return result;
  }

}
