/*
 * Requests a login authorization redirect on a worker thread by posting the activity's callback
 * URL, an app id, a mobile display mode and a service id to the SNS login endpoint. The response's
 * auth context is stored on the activity, and its Location header is loaded into the activity's
 * WebView. A progress dialog covers the request, and a failed request yields a toast.
 */
package com.xiaomi.channel.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.xiaomi.channel.account.AccountClient;
import com.xiaomi.channel.account.AuthResponse;
import com.xiaomi.channel.account.error.AccountException;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel_mface.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

class SinaAuthUrlTask extends AsyncTask<Void, Void, AuthResponse> {
    ProgressDialog progressDialog;
    final MlSinaAuthenticateActivity activity;

    SinaAuthUrlTask(MlSinaAuthenticateActivity activity) {
        this.activity = activity;
    }

    @Override
    protected AuthResponse doInBackground(Void ... params) {
        AuthResponse response = null;
        String loginAuthUrl = NetworkEndpoints.snsLoginAuthUrl;
        Map<String, String> postParams = new HashMap<String, String>();
        postParams.put("callback", activity.apiUrl);
        postParams.put("appid", "YOUR_SINA_APP_ID");
        postParams.put("display", "mobile");
        postParams.put("sid", "miliao");

        try {
            // IOException and AccountException are only logged, leaving response null so that
            // onPostExecute shows the failure toast.
            response = AccountClient.postAuthResponse(loginAuthUrl, postParams, null, false);
        } catch (IOException e) {
            MyLog.error(e);
        } catch (AccountException e) {
            MyLog.error(e);
        }
        return response;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.connecting_to_sina));
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(AuthResponse response) {
        // The dialog is dismissed only while it is showing and the activity is not finishing.
        if (progressDialog != null && progressDialog.isShowing()) {
            if (!activity.isFinishing()) {
                progressDialog.dismiss();
            }
        }
        if (response != null) {
            String location = response.getHeader("Location");
            // The header is looked up as Location and then as location, so either spelling from
            // the server is accepted.
            if (TextUtils.isEmpty(location)) {
                location = response.getHeader("location");
            }
            // The auth context is stored before the page loads because SinaBindTask passes
            // activity.authContext to requestLogin when the callback URL arrives.
            activity.authContext = response.getAuthContext();
            activity.webView.loadUrl(location);
        } else {
            Toast.makeText(activity, R.string.connecting_to_sina_failed, Toast.LENGTH_SHORT).show();
        }
        // The response is passed to the base onPostExecute after the UI work is done.
        super.onPostExecute(response);
    }

}
