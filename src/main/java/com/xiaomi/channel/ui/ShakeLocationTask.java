/*
 * Sends the current shake location to the lbsShake endpoint in the background and discards the
 * response. It uses the same uuid, latitude, longitude and addInfo parameters as NearbyUsersTask.
 * Network errors are only logged, and there is no onPostExecute, so the caller gets no outcome.
 */
package com.xiaomi.channel.ui;

import android.net.Uri;
import android.os.AsyncTask;

import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.sync.WallManager;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class ShakeLocationTask extends AsyncTask {
    final ShakeHandsActivity activity;

    ShakeLocationTask(ShakeHandsActivity activity) {
        this.activity = activity;
    }

    protected Void sendShakeLocation(Void... params) {
        try {
            String uuid = XiaoMiAccount.getInstance(activity).getUuid();
            String uri = String.format(NetworkEndpoints.lbsShakeUrl, uuid);
            ArrayList<NameValuePair> args = new ArrayList<NameValuePair>();
            args.add(new BasicNameValuePair("uuid", uuid));
            // The coordinates are read from activity.helper when the task runs, not when it was
            // created.
            args.add(new BasicNameValuePair("latitude", String.valueOf(activity.helper.latitude)));
            args.add(new BasicNameValuePair("longitude", String.valueOf(activity.helper.longitude)));
            args.add(new BasicNameValuePair("addInfo", WallManager.getInstance().buildLocationInfo()));
            // The reply is not read here.
            HttpRequestHelper.getWithParamsAndContext(Uri.parse(uri), args, activity);
        } catch (MalformedURLException e) {
            MyLog.error(e);
        } catch (IOException e) {
            MyLog.error(e);
        }
        return null;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Delegates to sendShakeLocation, which always returns null.
        return sendShakeLocation((Void[]) params);
    }
}
