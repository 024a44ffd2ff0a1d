/*
 * Logs the user off on a worker thread while a progress dialog is shown. onPreExecute opens the
 * dialog. doInBackground records a statistic, disconnects the channel, clears stored credentials,
 * marks the user logged off, and wipes one SharedPreferences file and all WebView cookies.
 * onPostExecute dismisses the dialog, cancels notification 1, finishes the preferences screen and
 * broadcasts an action asking other screens to finish. The dialog's context must be a
 * PreferencesActivity, because the finish step casts it.
 */
package com.xiaomi.channel.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.xiaomi.channel.account.AccountStorage;
import com.xiaomi.channel.client.MLServiceClient;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.PreferenceUtils;
import com.xiaomi.channel.util.MLNotificationUtils;
import com.xiaomi.channel.util.MLPreferenceUtils;
import com.xiaomi.channel.util.MiliaoStatistic;
import com.xiaomi.channel_mface.R;

class LogoffTask extends AsyncTask<Void, Void, Void> {
    /**
     * Created in onPreExecute and dismissed in onLogoffFinished, so both steps must run on the
     * same task instance, in that order.
     */
    private ProgressDialog progressDialog;
    final LogoffDialog dialog;

    LogoffTask(LogoffDialog dialog) {
        super();
        this.dialog = dialog;
    }

    protected Void logoffInBackground(Void... params) {
        MiliaoStatistic.recordStatistic(dialog.context, 1066);
        AccountStorage accountStorage = new AccountStorage(dialog.context);
        // With no stored account the task throws here, before any connection, credential,
        // preference or cookie is touched.
        if (!accountStorage.hasAccount()) {
            throw new IllegalStateException("no XMAccount found");
        }
        MLServiceClient.disconnectChannel(dialog.context);
        accountStorage.clearCredentials();
        MyLog.log("user logoff manually");
        MLPreferenceUtils.setLoggedOff(dialog.context, true);
        SharedPreferences preferences = dialog.context.getSharedPreferences("renren_sdk_config", Context.MODE_PRIVATE);
        PreferenceUtils.clearPreferences(preferences);
        CookieSyncManager.createInstance(dialog.context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        return null;
    }

    protected void onLogoffFinished(Void result) {
        progressDialog.dismiss();
        MLNotificationUtils.cancelNotification(dialog.context, 1);
        MLNotificationUtils.cancelNotification(dialog.context, 1);
        ((PreferencesActivity) dialog.context).finish();
        Intent broadcastIntent = new Intent("com.xiaomi.channel.FINISH_XIAOMI_ACTIVITIES");
        dialog.context.sendBroadcast(broadcastIntent);
    }

    @Override
    protected Void doInBackground(Void... params) {
        return logoffInBackground(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        onLogoffFinished(result);
    }

    @Override
    protected void onPreExecute() {
        progressDialog = ProgressDialog.show(dialog.context,
                null, dialog.context.getString(R.string.logging_off));
    }

}
