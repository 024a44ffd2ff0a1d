/*
 * Uploads an attachment on a background thread through OpenAppBridge.uploadAttachment and reports
 * the result to the page. A null uploader becomes an error status through sendErrorStatus.
 * Otherwise onPostExecute sends a "complete" list of pluginName, id, the uploaded link and extra
 * fields.
 */
package com.xiaomi.channel.openApp;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.xiaomi.channel.common.network.FileUploader;

import java.util.ArrayList;
import java.util.List;

final class OpenAppFetchTask extends AsyncTask<Void, Integer, FileUploader> {
    final Activity activity;
    final int appId;
    final int type;
    final String control;
    final RequestCallback callback;
    final String pluginName;
    final String id;

    OpenAppFetchTask(Activity activity, int appId, int type, String control, RequestCallback callback, String pluginName, String id) {
        this.activity = activity;
        this.appId = appId;
        this.type = type;
        this.control = control;
        this.callback = callback;
        this.pluginName = pluginName;
        this.id = id;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected FileUploader doInBackground(Void... voids) {
        // The fifth argument is passed as null, and callback is handed through to the upload.
        return OpenAppBridge.uploadAttachment(activity, appId, type, control, null, callback);
    }

    @Override
    protected void onPostExecute(FileUploader info) {
        if (info == null) {
            OpenAppBridge.sendErrorStatus(activity, pluginName, id);
        } else {
            List<String> complete = new ArrayList<String>();
            complete.add(pluginName);
            complete.add(id);
            complete.add("complete");
            complete.add(info.getLink());
            // For the "MID-102" plugin, the extras are up to two thumbnail links, each added only
            // when it is non-empty, so the list holds four to six entries. Every other plugin gets
            // the response JSON as the fifth entry.
            if ("MID-102".equals(pluginName)) {
                String thumb1 = info.getThumbLink1();
                if (!TextUtils.isEmpty(thumb1)) {
                    complete.add(info.getThumbLink1());
                }
                String thumb2 = info.getThumbLink2();
                if (!TextUtils.isEmpty(thumb2)) {
                    complete.add(info.getThumbLink2());
                }
            }
            else {
                complete.add(info.getResponseJson());
            }
            OpenAppBridge.sendStatusIntent(activity, complete);
        }
    }
}
