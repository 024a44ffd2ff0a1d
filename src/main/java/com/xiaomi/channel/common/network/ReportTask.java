/*
 * Background task that files a user report with the server, while UpdatingTask shows loading,
 * success or failure text from the resource ids set in the constructor. The worker builds POST
 * parameters from the current account and the ActionParams, first resolving any attached resource
 * id into an audio or picture URL. It then posts to the report endpoint and returns true only for
 * an ok status.
 */
package com.xiaomi.channel.common.network;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.common.data.MediaTypeChecker;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.UpdatingTask;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportTask extends UpdatingTask {

  /**
   * Shared with the caller and written to during the run: audioUrl or picUrl is overwritten when a
   * resource id is resolved.
   */
  ActionParams reportParams;

  protected ReportTask(final Context context, final ActionParams params) {
    super(context);
    reportParams = params;
    failureTextRes = ResourceIds.reportFailedText;
    loadingTextRes = ResourceIds.reportingText;
    successTextRes = ResourceIds.reportSucceededText;
  }

  @Override
  protected Boolean runInBackground(Void... v) {
    List<NameValuePair> postParams = new ArrayList<NameValuePair>();
    // The current user's id is sent both as uuid and as reporterId, and it also fills the report
    // URL template.
    String uuid = XiaoMiJID.getInstance(context).getUserId();
    String nickName = XiaoMiJID.getInstance(context).getNickname();
    postParams.add(new BasicNameValuePair("uuid", uuid));
    postParams.add(new BasicNameValuePair("checkType", String.valueOf(reportParams.checkType)));
    postParams.add(new BasicNameValuePair("sourceId", reportParams.sourceId));
    postParams.add(new BasicNameValuePair("defendantId", reportParams.defendantId));
    postParams.add(new BasicNameValuePair("defendantName", reportParams.defendantName));
    postParams.add(new BasicNameValuePair("reporterId", uuid));
    postParams.add(new BasicNameValuePair("reporterName", nickName));
    postParams.add(new BasicNameValuePair("reportType", reportParams.reportType));
    try {
      // A resource id that cannot be resolved aborts the report with false before anything is
      // posted; fetch errors land in the catch blocks below.
      if (!TextUtils.isEmpty(reportParams.resId)) {
        NetworkTaskInfo info = MediaTypes.fetchResourceInfo(context, reportParams.resId);
        if (info != null) {
          // The type code comes from the resource info's protocol field. Any code that
          // MediaTypeChecker does not treat as audio, including the default 100, is stored as a
          // picture URL.
          int mType = MediaTypes.getMediaType(info.protocol);
          if (MediaTypeChecker.isAudioType(mType)) {
            reportParams.audioUrl = info.path;
          } else {
            reportParams.picUrl = info.path;
          }
        } else {
          return false;
        }
      }
      // Optional fields are added only when non-empty, so none of them is ever posted as an empty
      // value.
      if (!TextUtils.isEmpty(reportParams.content)) {
        postParams.add(new BasicNameValuePair("content", reportParams.content));
      }
      if (!TextUtils.isEmpty(reportParams.contextInfo)) {
        postParams.add(new BasicNameValuePair("context", reportParams.contextInfo));
      }
      if (!TextUtils.isEmpty(reportParams.audioUrl)) {
        postParams.add(new BasicNameValuePair("audioUrl", reportParams.audioUrl));
      }
      if (!TextUtils.isEmpty(reportParams.groupId)) {
        postParams.add(new BasicNameValuePair("groupId", reportParams.groupId));
      }
      if (!TextUtils.isEmpty(reportParams.picUrl)) {
        postParams.add(new BasicNameValuePair("picUrl", reportParams.picUrl));
      }
      if (!TextUtils.isEmpty(reportParams.videoUrl)) {
        postParams.add(new BasicNameValuePair("videoUrl", reportParams.videoUrl));
      }
      if (!TextUtils.isEmpty(reportParams.remark)) {
        postParams.add(new BasicNameValuePair("remark", reportParams.remark));
      }
      String xmppUrl = String.format(NetworkEndpoints.reportUrl, uuid);
      String result = HttpRequestHelper.postWithApiHosts(context, xmppUrl, postParams);
      // An empty reply returns false without logging, while a reply with any other status logs its
      // "R" field.
      if (!TextUtils.isEmpty(result)) {
        JSONObject reportJSON = new JSONObject(result);
        String status = reportJSON.optString(ResponseCodes.STATUS_KEY);
        if (ResponseCodes.OK_LOWER.equalsIgnoreCase(status)) {
          return true;
        }
        MyLog.warn(reportJSON.optString(ResponseCodes.RESPONSE_KEY));
      }
    } catch (MalformedURLException e) {
      // MalformedURLException must be caught before IOException because it is a subclass; every
      // failure is logged and ends as false.
      MyLog.error(e);
    } catch (IOException e) {
      MyLog.error(e);
    } catch (JSONException e) {
      MyLog.error(e);
    }
    return false;
  }

  @Override
  protected Boolean doInBackground(Void... params) {
    // Delegates so that runInBackground holds all the work.
    return runInBackground(params);
  }

}
