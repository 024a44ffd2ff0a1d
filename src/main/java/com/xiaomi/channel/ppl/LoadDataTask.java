/*
 * Runs PplManager's online-count request off the main thread. Back on the main thread, it parses
 * the JSON reply and saves data.total as a string preference.
 */
package com.xiaomi.channel.ppl;

import android.content.Context;
import android.os.AsyncTask;

import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.util.MLPreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches how many people are online for PPL and stores it under "bump_num", which the next
 * screen's text shows; a failed request keeps the stored value.
 */
class LoadDataTask extends AsyncTask<Void, Void, String> {
    final PPLCompleteRecordingActivity activity;
    final Context context;

    LoadDataTask(PPLCompleteRecordingActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    protected String doInBackground(Void... params) {
        return PplManager.getInstance().getOnlineNum(context);
    }

    @Override
    protected void onPostExecute(String result) {
        if (result == null) {
            return;
        }
        try {
            // A reply that is not JSON throws here and is only logged.
            JSONObject json = new JSONObject(result);
            // The result field is compared without regard to case. For example,
            // {"result":"ok","data":{"total":"12"}} stores "12", while a reply whose data lacks
            // total leaves the preference as it was.
            if ("ok".equalsIgnoreCase(json.optString("result"))) {
                JSONObject data = json.optJSONObject("data");
                if (data != null && data.has("total")) {
                    MLPreferenceUtils.putString2(context, "bump_num", data.optString("total"));
                }
            }
        } catch (JSONException e) {
            MyLog.error(e);
        }
    }
}
