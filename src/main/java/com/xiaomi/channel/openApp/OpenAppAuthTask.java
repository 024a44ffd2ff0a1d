/*
 * Runs one authorization request off the UI thread and acts on the result. A progress dialog is
 * shown while the request runs. Afterwards the task opens the app's web page and stores the filled
 * cache entry, asks for the password again, or shows an error toast. onPreExecute creates the
 * dialog that onPostExecute dismisses, so the task must be started with execute.
 */
package com.xiaomi.channel.openApp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.xiaomi.channel.util.MLCommonUtils;
import com.xiaomi.channel_mface.R;

import java.util.HashMap;

final class OpenAppAuthTask extends AsyncTask<Void, Void, Integer> {
    final Activity activity;
    final String ids;
    final String gid;
    final String ctx;
    final String appId;
    /**
     * Entry that fetchAuthorization fills in; it is put into cacheMap only after a successful
     * result.
     */
    final OpenAppState cacheEntry;
    final String extraParams;
    /**
     * The OpenAppManager map that openAppAuthorized picked from ctx, keyed by app id.
     */
    final HashMap cacheMap;
    ProgressDialog progressDialog;

    OpenAppAuthTask(Activity activity, String ids, String gid, String ctx, String appId,
            OpenAppState cacheEntry, String extraParams, HashMap<String, OpenAppState> cacheMap) {
        this.activity = activity;
        this.ids = ids;
        this.gid = gid;
        this.ctx = ctx;
        this.appId = appId;
        this.cacheEntry = cacheEntry;
        this.extraParams = extraParams;
        this.cacheMap = cacheMap;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return OpenAppUtils.fetchAuthorization(activity, ids, gid, ctx, appId,
                cacheEntry);
    }

    @Override
    protected void onPostExecute(Integer result) {
        // Dismissing is skipped once the activity is finishing.
        if (!activity.isFinishing()) {
            progressDialog.dismiss();
        }

        // The result is RESULT_OK, RESULT_ERROR or an error code returned by the server. Any code
        // other than AUTH_FAILED_CODE falls through to the generic failure toast.
        if (result == OpenAppUtils.RESULT_OK) {
            // The page opens from the freshly filled entry. Storing the entry afterwards lets
            // openAppAuthorized skip the request for the next duration seconds.
            OpenAppUtils.openWebPage(activity, cacheEntry.url, ids, gid, appId,
                    cacheEntry.needSign, extraParams);
            // add to cache
            cacheMap.put(appId, cacheEntry);
        } else if (result == OpenAppUtils.AUTH_FAILED_CODE) {
            // 认证失败，需要重新输入密码
            MLCommonUtils.showPasswordDialog(activity,
                    activity.getString(R.string.reinput_pwd_title),
                    activity.getString(R.string.openapp_auth_failed_desc),
                    new AuthPasswordCallback(OpenAppAuthTask.this));

        } else if (result == OpenAppUtils.RESULT_ERROR) {
            // RESULT_ERROR covers an empty response, I/O errors and unparsable JSON; all of these
            // are reported as a network failure.
            Toast.makeText(activity, R.string.search_fri_failed_network, Toast.LENGTH_SHORT)
                    .show();
        } else {
            Toast.makeText(activity, R.string.open_app_authorize_failed, Toast.LENGTH_SHORT)
                    .show();
        }

        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        progressDialog = ProgressDialog.show(activity, "",
                activity.getString(R.string.open_app_authorizing));
        super.onPreExecute();
    }                       
}
