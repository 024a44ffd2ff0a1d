/*
 * Background task that posts one privacy setting change, then refetches and applies the account's
 * settings. It passes the post result to an optional SettingCallback on the main thread.
 */
package com.xiaomi.channel.sync;

import com.xiaomi.channel.account.XiaoMiAccount;
import android.os.AsyncTask;

import com.xiaomi.channel.account.AccountInfo;
import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.data.AppGlobals;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

final class SettingUpdateTask extends AsyncTask<Void, Void, Boolean> {
    final String key;
    final String value;
    final String uuid;
    final SettingCallback callback;

    SettingUpdateTask(String key, String value, String uuid,SettingCallback callback) {
        this.key = key;
        this.value = value;
        this.uuid= uuid;
        
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        CommonApplication app = AppGlobals.getApplication();
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair(PrivacySettings.SET_KEY_PARAM, key));
        pairs.add(new BasicNameValuePair(PrivacySettings.SET_VALUE_PARAM, value));
        pairs.add(new BasicNameValuePair("uuid", uuid));
        // The URL is filled with the signed-in account's uuid, while the uuid field goes in the
        // form body; the two differ when updateSettingIntForKey is given another account.
        String bindId= XiaoMiAccount.getInstance(app).getUuid();
        boolean result = PrivacySettings.postSetting(app, bindId, pairs);
        // Runs whether or not the post succeeded, so local preferences follow the server's current
        // values; its outcome does not change the returned result.
        PrivacySettings.applySettings(AppGlobals.getApplication(),uuid);
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onComplete(result);
        }
    }
}
