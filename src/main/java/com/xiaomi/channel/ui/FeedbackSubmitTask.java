/*
 * Sends a feedback report over HTTP in the background and reports the outcome on the feedback
 * screen. doInBackground builds form fields from the account, the device, the activity's problemId
 * and networkType and optional debug logs, then posts them. onPostExecute closes the waiting
 * dialog and then either finishes the screen or restores the subject and shows a failure toast.
 * The activity's problemId, networkType and waitingDialog must be set before execute is called.
 */
package com.xiaomi.channel.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MiLiaoDebugLog;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.PreferenceUtils;
import com.xiaomi.channel_mface.R;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class FeedbackSubmitTask extends AsyncTask<Void, Void, Boolean> {

    final FeedBackActivity activity;

    /**
     * When true, default preferences are logged and debug logs are uploaded; the returned content
     * is attached as logFile.
     */
    final boolean debugLog;

    final Context context;

    final String content;

    /**
     * The subject that is put back into the problem info when sending fails.
     */
    final CharSequence subject;

    FeedbackSubmitTask(FeedBackActivity activity, boolean debugLog, Context context, String content, CharSequence subject) {
        this.activity = activity;
        this.debugLog = debugLog;
        this.context = context;
        this.content = content;
        this.subject = subject;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Overwritten on every path: the result is true only if the post returned non-null text.
        boolean isSuccess = true;
        try {
            ArrayList<NameValuePair> postData = new ArrayList<NameValuePair>();
            String debugLogContent = "";
            if (debugLog) {
                PreferenceUtils.logDefaultPreferences(context);
                debugLogContent = MiLiaoDebugLog.uploadLogs();
            }
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String userId = XiaoMiAccount.getInstance(context).getUuid();
            // The account uuid is formatted into the endpoint url and is also sent as the uuid
            // field.
            String requestURL = String.format(NetworkEndpoints.feedbackUrlV3, userId);
            postData.add(new BasicNameValuePair("type", "1"));
            postData.add(new BasicNameValuePair("os", "1"));
            postData.add(new BasicNameValuePair("appid", "1"));
            postData.add(new BasicNameValuePair("uuid", userId));
            // Reading the device id requires the phone-state permission.
            postData.add(new BasicNameValuePair("deviceId",
                    telephonyManager.getDeviceId()));
            postData.add(new BasicNameValuePair("contact", ""));
            postData.add(new BasicNameValuePair("content", content));
            postData.add(new BasicNameValuePair("problemType",
                    activity.problemId));
            // The language field carries the activity's networkType value.
            postData.add(new BasicNameValuePair("language",
                    activity.networkType));
            // Empty log content, which is always the case when debugLog is false, leaves out the
            // logFile field.
            if (!TextUtils.isEmpty(debugLogContent)) {
                postData.add(new BasicNameValuePair("logFile", debugLogContent));
            }
            String text = HttpRequestHelper.postWithApiHosts(activity.getApplicationContext(), requestURL, postData);
            MyLog.info("反馈发送，返回" + text);
            // A null response counts as failure. An IOException also counts as failure and is
            // logged.
            isSuccess = (text != null);
        } catch (IOException e) {
            isSuccess = false;
            MyLog.error(e.toString());
        }
        return isSuccess;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // The dialog is dismissed only while the activity is not finishing and the dialog is
        // showing, so nothing touches a window that is being closed.
        if (!activity.isFinishing() && activity.waitingDialog.isShowing()) {
            activity.waitingDialog.dismiss();
        }
        // On failure the subject is restored, and the toast separates a missing network from any
        // other failure. On success the problem info is reset and the screen closes.
        if (!result) {
            activity.updateProblemInfo(subject);
            if (!CommonUtils.isNetworkAvailable(activity)) {
                Toast.makeText(context, R.string.search_fri_failed_network, Toast.LENGTH_SHORT)
                        .show();
            } else {
                Toast.makeText(context, R.string.feedback_failed, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, R.string.feedback_success, Toast.LENGTH_SHORT).show();
            activity.resetProblemInfo();
            activity.finish();
        }
        super.onPostExecute(result);
    }
}
