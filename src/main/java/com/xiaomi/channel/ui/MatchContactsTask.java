/*
 * Background task that asks the server to delete this account's uploaded contacts, then updates
 * the match-contacts preference on the UI thread. doInBackground posts the user id to the
 * formatted delete endpoint. onPostExecute passes the Boolean outcome to onUpdateResult, which
 * dismisses the progress dialog and either confirms success or rolls the checkbox and saved
 * setting back. The enabled flag is the state the user just chose, so a failure restores its
 * opposite.
 */
package com.xiaomi.channel.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.Toast;

import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.providers.UploadedContactsContentProvider;
import com.xiaomi.channel.sync.ContactUploader;
import com.xiaomi.channel.util.MLPreferenceUtils;
import com.xiaomi.channel_mface.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

class MatchContactsTask extends AsyncTask
{

    MatchContactsTask(PreferencesActivity preferencesActivity, ProgressDialog progressDialog, Preference preference, boolean enabled)
    {
        super();
        activity = preferencesActivity;
        this.progressDialog = progressDialog;
        this.preference = preference;
        this.enabled = enabled;
    }

    /**
     * Returns true only when the JSON reply has an "S" field equal to "ok", ignoring case; only
     * then is the local uploaded-contacts state reset. Network and JSON parse failures are logged
     * and yield false.
     */
    protected Boolean uploadContacts(Void avoid[])
    {
        String jid = XiaoMiAccount.getInstance(activity.context).getUserId();
        List params = new ArrayList();
        params.add(new BasicNameValuePair("uuid", jid));
        boolean result = false;
        // The user id is sent as the "uuid" form field and is also substituted into the endpoint
        // format string.
        String url = String.format(NetworkEndpoints.contactDeleteUrl, new Object[] {
            jid
        });
        try {
            String s = HttpRequestHelper.postWithApiHosts(activity.context, url, params);
            JSONObject jsonObject = new JSONObject(s);
            if ("ok".equalsIgnoreCase(jsonObject.optString("S")))
            {
                ContactUploader.resetUploaded(activity.context);
                result = true;
            } 
        } catch (IOException e) {
            MyLog.logException(e);
        } catch (JSONException e) {
            MyLog.logException(e);
        }
        return result;
    }

    /**
     * Runs on the UI thread through onPostExecute. The progress dialog is dismissed first in both
     * outcomes, and only if it is still showing.
     */
    protected void onUpdateResult(Boolean result)
    {
        if(progressDialog.isShowing())
            progressDialog.dismiss();
        if(result.booleanValue())
        {
            Toast.makeText(activity, R.string.namecard_updating_succeeded, Toast.LENGTH_SHORT).show();
            preference.setSummary(R.string.pref_privacy_match_contact_desc_un);
            UploadedContactsContentProvider.UploadedContacts.clear(activity.context);
        }
        else
        {
            // Revert the checkbox and the stored preference on failure
            ((CheckBoxPreference)preference).setChecked(!enabled);
            // Writing the reverted value keeps the stored setting in step with the checkbox the
            // user sees.
            MLPreferenceUtils.setSettingBoolean(activity, "pref_match_contacts", !enabled);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(R.string.namecard_updating_failed);
            builder.setPositiveButton(R.string.ok_button, null);
            builder.show();
        }
    }

    @Override
    protected Object doInBackground(Object[] params)
    {
        // The params array is cast to Void[], so the task must be started with a Void array such
        // as execute(new Void[0]).
        return uploadContacts((Void[])params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onUpdateResult((Boolean)result);

    }

    final PreferencesActivity activity;
    final ProgressDialog progressDialog;
    final Preference preference;
    final boolean enabled;
}
