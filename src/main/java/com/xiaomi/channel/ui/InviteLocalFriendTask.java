/*
 * Sends one invitation request for the contacts picked on the local-friends screen while a
 * cancelable progress dialog is shown. onPreExecute opens the dialog on the UI thread.
 * doInBackground builds a POST form from the activity's selectedNumbers and selectedNames and
 * sends it. onPostExecute closes the dialog and reports the outcome. The selection collections are
 * read on the worker thread.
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

class InviteLocalFriendTask extends AsyncTask<Void, Void, Boolean> {
    final InviteLocalFriendActivity activity;
    private ProgressDialog progressDialog;

    InviteLocalFriendTask(InviteLocalFriendActivity activity) {
        this.activity = activity;
    }

    protected void onPreExecute() {
        this.progressDialog = ProgressDialog.show(this.activity, null, this.activity.getString(R.string.sending_inviation));
        // The back key cancels the dialog, and InviteLocalFriendCancelListener then cancels this
        // task.
        this.progressDialog.setCancelable(true);
        this.progressDialog.setOnCancelListener(new InviteLocalFriendCancelListener(this));
    }

    protected Boolean doInBackground(Void... params) {
        List<NameValuePair> postParams = new ArrayList();
        postParams.add(new BasicNameValuePair("uuid", XiaoMiAccount.getInstance(this.activity).getUuid()));
        List<String> numbers = new ArrayList(this.activity.selectedNumbers.size());
        List<String> names = new ArrayList(this.activity.selectedNumbers.size());
        for (String number : this.activity.selectedNumbers) {
            numbers.add(number);
            // Commas separate entries in the joined fields, so commas in a name become spaces.
            // Names line up with numbers by index, which means every selected number needs an
            // entry in selectedNames.
            names.add(this.activity.selectedNames.get(number).replace(',', ' ').trim());
        }
        // For example, numbers ["123", "456"] with names ["Ann", "Bo"] give phones "123,456" and
        // friendNames "Ann,Bo".
        String phones = StringUtils.join(numbers, ",");
        String friendnames = StringUtils.join(names, ",");
        postParams.add(new BasicNameValuePair("phones", phones));
        postParams.add(new BasicNameValuePair("friendNames", friendnames));
        // The account uuid is sent both as a form field and inside the endpoint URL, through the
        // format string.
        String url = String.format(NetworkEndpoints.inviteSmsUrl, new Object[]{XiaoMiAccount.getInstance(this.activity).getUuid()});
        try {
            String data = HttpRequestHelper.doHttpPost(this.activity, url, postParams);
            // The send counts as a success only when the body is non-empty JSON whose "S" field
            // equals OK, in any case. A missing "S" throws JSONException and is logged as a
            // failure.
            if (!TextUtils.isEmpty(data) && new JSONObject(data).getString("S").equalsIgnoreCase("OK")) {
                return Boolean.valueOf(true);
            }
        } catch (IOException e) {
            MyLog.error(e);
        } catch (JSONException e) {
            MyLog.error(e);
        }
        // I/O errors, unparsable JSON and any status other than OK all end here as false.
        return Boolean.valueOf(false);
    }

    protected void onPostExecute(Boolean result) {
        // The dismiss is skipped once the activity is finishing.
        if (!this.activity.isFinishing()) {
            this.progressDialog.dismiss();
        }
        if (result.booleanValue()) {
            // On success the toast shows the number of selected contacts and the screen closes. On
            // failure it stays open with the selection kept.
            Toast.makeText(this.activity, this.activity.getString(R.string.invite_friends_count, new Object[]{Integer.valueOf(this.activity.selectedNumbers.size())}), Toast.LENGTH_SHORT).show();
            this.activity.finish();
            return;
        }
        Toast.makeText(this.activity, R.string.invite_failed, Toast.LENGTH_SHORT).show();
    }
}
