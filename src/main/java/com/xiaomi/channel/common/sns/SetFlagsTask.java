/*
 * Sends new flag bits for a bound SNS account to the server and reports the outcome. onPreExecute
 * shows a progress dialog that cannot be cancelled. doInBackground posts uuid, type, id and flags
 * to the flags endpoint, and onPostExecute dismisses the dialog and shows the error toast when the
 * update failed. A reply whose "S" field is OK broadcasts ACTION_SET_FLAGS with the type and
 * flags. The optional listener hears success or failure from the background step.
 */
package com.xiaomi.channel.common.sns;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.MyLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SetFlagsTask extends AsyncTask<Void, Void, Boolean> {

    protected String uuid = "";
    protected String type = "";
    protected String id = "";
    protected int flags = 0;

    final SnsUtils manager;
    protected Activity activity = null;


    /**
     * Created in onPreExecute, so showResult depends on the task having been started through
     * execute.
     */
    protected ProgressDialog progressDialog = null;
    /**
     * Set by whichever catch block ran; it stays empty on success, when it is never shown.
     */
    protected String errorMessage = "";
    protected SnsActionListener listener = null;

    public SetFlagsTask(SnsUtils manager, Activity activity, String uuid, String type,
                        String id, int flags, SnsActionListener listener) {

        super();
        this.manager = manager;
        this.uuid = uuid;
        this.type = type;
        this.id = id;
        this.flags = flags;
        this.activity = activity;
        this.listener = listener;
    }


    protected Boolean updateFlags(Void... v) {

        // Becomes true only when the whole try block completes, so any caught exception leaves it
        // false.
        boolean succeeded = false;

        List<NameValuePair> map = new ArrayList<>();
        map.add(new BasicNameValuePair("uuid", uuid));
        map.add(new BasicNameValuePair("type", type));
        map.add(new BasicNameValuePair("id", id));
        map.add(new BasicNameValuePair("flags", String.valueOf(flags)));

        String url = null;
        String r = "";
        try {

            // The endpoint is a format string whose placeholder takes the uuid; the same uuid is
            // also sent in the body.
            url = String.format(NetworkEndpoints.externalIdFlagsUrl, uuid);

            r = HttpRequestHelper.postWithApiHosts(activity, url, map);
            // An empty or null reply becomes an IOException, so it is reported with the network
            // error text.
            if (TextUtils.isEmpty(r)) {
                throw new IOException();
            }

            JSONObject response = new JSONObject(r);
            // getString throws JSONException when "S" is missing, and that is reported as a failed
            // update, not a network error.
            String stat = response.getString("S");

            if ("OK".equalsIgnoreCase(stat)) {
                // Notify
                Intent intent = new Intent(SnsActions.ACTION_SET_FLAGS);
                intent.putExtra("SNS_TYPE", type);
                intent.putExtra("SNS_FLAGS", flags);
                activity.sendBroadcast(intent);
            } else {
                // Any status other than OK, compared ignoring case, becomes an SnsException
                // carrying the whole reply. It is reported with the generic failed text, not with
                // its own user message.
                throw new SnsException(response, activity);
            }

            succeeded = true;

        } catch (IOException e) {

            MyLog.error(url, e);
            errorMessage = activity.getString(ResourceIds.setFlagsNetworkError);

        } catch (JSONException e) {

            MyLog.error(url, e);
            MyLog.d(r);
            errorMessage = activity.getString(ResourceIds.setFlagsFailed);

        } catch (SnsException e) {

            MyLog.error(url, e);
            MyLog.d(r);
            MyLog.d(e.getFullMessage());
            errorMessage = activity.getString(ResourceIds.setFlagsFailed);
        }

        // The listener is called from doInBackground, so it runs on the worker thread and before
        // onPostExecute.
        if (listener != null) {
            if (succeeded) {
                listener.onFlagsSet(type, flags);
            } else {
                listener.onFlagsFailed(type);
            }
        }

        return succeeded;
    }

    protected void showResult(Boolean result) {
        // A finishing activity gets neither the dismiss nor the toast.
        if (!activity.isFinishing()) {

            progressDialog.dismiss();

            if (!result) {
                Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
            }
        }
    }

    // //////////////////////////////////////////////////////////////
    // The following methods override android.os.AsyncTask methods.

    @Override
    protected Boolean doInBackground(Void... v) {
        return updateFlags(v);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        showResult(result);
    }

    @Override
    protected void onPreExecute() {

        // Shown first with an empty message; the progress text is set just below.
        progressDialog = ProgressDialog.show(activity, null, "");
        progressDialog.setCancelable(false);

        String h = activity.getString(ResourceIds.settingFlagsProgress);
        progressDialog.setMessage(h);
    }
}
