/*
 * When run before its AsyncTask has finished, cancels the task and sends a "timeout" status for
 * pluginName and id. A finished task is left alone.
 */
package com.xiaomi.channel.openApp;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

final class TimeoutCanceller implements Runnable{
    final AsyncTask task;
    final String pluginName;
    final String id;
    final Context context;

    TimeoutCanceller(AsyncTask task, String pluginName, String id, Context context) {
        this.task = task;
        this.pluginName = pluginName;
        this.id = id;
        this.context = context;
    }

    public void run() {
        if(task.getStatus() != AsyncTask.Status.FINISHED) {
            // cancel(false) does not interrupt a running doInBackground. However, a cancelled
            // AsyncTask skips onPostExecute, so the task's own status is not sent as well.
            task.cancel(false);
            List<String> error = new ArrayList<String>();
            error.add(pluginName);
            error.add(id);
            error.add("timeout");
            OpenAppBridge.sendStatusIntent(context, error);
        }
    }
}
