/*
 * Fetches one user's profile through the manager in the background. On the UI thread it parses the
 * JSON reply and writes the name and avatar into the stored thread for that user.
 */
package com.xiaomi.channel.sinasixin;

import com.xiaomi.channel.providers.WifiMessage;
import android.content.Context;
import android.os.AsyncTask;

import com.xiaomi.channel.common.utils.MyLog;

import org.json.JSONException;
import org.json.JSONObject;

class SinaUserInfoTask extends AsyncTask<Void, Void, String> {
    final SinaSixinManager manager;
    final String uid;
    final Context context;

    SinaUserInfoTask(SinaSixinManager mgr, String to, Context ctx) {
        this.manager = mgr;
        this.uid = to;
        this.context = ctx;
    }

    @Override
    protected String doInBackground(Void... params) {
        return manager.fetchUserInfo(uid, context);
    }

    @Override
    protected void onPostExecute(String page) {
        String icon = null;
        String nick = null;

        try {
            if (page != null) {
                JSONObject root = new JSONObject(page);
                // A null page skips everything; an error result acts only on code 24003, which
                // calls onSessionExpired.
                if (root.get("result").equals("error")) {
                    String code = root.getString("code");
                    if (code.equals("24003")) {
                        manager.onSessionExpired(context);
                    }

                } else {
                    JSONObject inner = root.getJSONObject("data");

                    if (inner.has("name")) {
                        nick = inner.getString("name");
                    }
                    // avatar_large wins over profile_image_url when both are present.
                    if (inner.has("avatar_large")) {
                        icon = inner.getString("avatar_large");
                    } else if (inner.has("profile_image_url")) {
                        icon = inner.getString("profile_image_url");
                    }

                    // 将消息发起人的信息更新到数据库
                    WifiMessage.SinaThread.updateSenderInfo(context, icon, nick, uid);

                }
            }
        } catch (JSONException e) {
            // Missing result or data keys throw JSONException, which ends here with no database
            // update.
            MyLog.error(e);
        }
    }
}
