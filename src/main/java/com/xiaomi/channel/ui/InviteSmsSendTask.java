/*
 * Posts an SMS invitation with user-edited text for the phones and names held by the content
 * activity, while a cancelable progress dialog is shown. onPreExecute shows the dialog on the
 * activity's context. doInBackground builds and sends the form. onPostExecute closes the dialog
 * and either reports the recipient count and finishes, or shows a failure toast. The activity's
 * phones and names arrays must match index for index.
 */
package com.xiaomi.channel.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel_mface.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

class InviteSmsSendTask extends AsyncTask<Void, Void, Boolean> {
    final InviteSmsContentActivity activity;
    private ProgressDialog progressDialog;

    InviteSmsSendTask(InviteSmsContentActivity inviteSmsContentActivity) {
        this.activity = inviteSmsContentActivity;
    }

    protected void onPreExecute() {
        this.progressDialog = ProgressDialog.show(this.activity.context, null, this.activity.getString(R.string.sending_inviation));
        this.progressDialog.setCancelable(true);
        // Cancelling the dialog cancels this task through InviteSmsCancelListener.
        this.progressDialog.setOnCancelListener(new InviteSmsCancelListener(this));
    }

    protected Boolean doInBackground(Void... params) {
        List<NameValuePair> postParams = new ArrayList();
        postParams.add(new BasicNameValuePair("uuid", XiaoMiAccount.getInstance(this.activity.context).getUuid()));
        for (int i = 0; i < this.activity.names.length; i++) {
            // Names are cleaned in place in the activity's own array, because commas separate
            // entries in the joined field. Any later run sees the cleaned values.
            this.activity.names[i] = this.activity.names[i].replace(',', ' ').trim();
        }
        // For example, phones {"123", "456"} and names {"Ann", "Bo"} join to "123,456" and
        // "Ann,Bo".
        String phones = StringUtils.join(this.activity.phones, ",");
        String friendnames = StringUtils.join(this.activity.names, ",");
        postParams.add(new BasicNameValuePair("phones", phones));
        postParams.add(new BasicNameValuePair("friendNames", friendnames));
        // The content sent is the edit box text followed by the activity's suffix.
        postParams.add(new BasicNameValuePair("content", this.activity.contentEdit.getText().toString() + this.activity.suffix));
        String url = String.format(NetworkEndpoints.inviteSmsUrl, new Object[]{XiaoMiAccount.getInstance(this.activity.context).getUuid()});
        try {
            String data = HttpRequestHelper.doHttpPost(this.activity.context, url, postParams);
            // The invitation counts as sent only when the body is non-empty JSON whose "S" is OK,
            // ignoring case. A missing key throws, is logged, and counts as a failure.
            if (!TextUtils.isEmpty(data) && new JSONObject(data).getString("S").equalsIgnoreCase("OK")) {
                return Boolean.valueOf(true);
            }
        } catch (IOException e) {
            MyLog.error(e);
        } catch (JSONException e) {
            MyLog.error(e);
        }
        // I/O failures, bad JSON and any other status all give false.
        return Boolean.valueOf(false);
    }

    protected void onPostExecute(Boolean result) {
        // The dismiss is skipped once the activity is finishing.
        if (!this.activity.isFinishing()) {
            this.progressDialog.dismiss();
        }
        if (result.booleanValue()) {
            // The toast reports phones.length, which is the number of recipients posted.
            Toast.makeText(this.activity.context, this.activity.getString(R.string.invite_friends_count, new Object[]{Integer.valueOf(this.activity.phones.length)}), Toast.LENGTH_SHORT).show();
            this.activity.finish();
        } else {
            Toast.makeText(this.activity.context, R.string.invite_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
