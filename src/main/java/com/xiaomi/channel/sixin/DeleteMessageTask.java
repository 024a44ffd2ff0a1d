/*
 * Deletes one message on the server off the UI thread and, on success, removes it from
 * SixinManager's cache. A non-cancelable progress dialog appears as soon as the task is
 * constructed and is dismissed when the result arrives. The response is read as JSON with a
 * "result" field.
 */
package com.xiaomi.channel.sixin;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel_mface.R;

import org.json.JSONException;
import org.json.JSONObject;

class DeleteMessageTask extends AsyncTask<Void, Void, String> {

    final String jid;
    final Context context;
    final SixinMessage message;
    ProgressDialog progressDialog;

    final SixinManager manager;

    DeleteMessageTask(SixinManager manager, Context context, String jid, SixinMessage message) {
        this.manager = manager;
        this.context = context;
        this.jid = jid;
        this.message = message;
        // The dialog is shown in the constructor, so the task has to be built on the UI thread
        // with a context that can host a dialog.
        progressDialog = ProgressDialog.show(context, null,
                context.getString(R.string.sixin_deleting), false, false);
    }

    @Override
    protected String doInBackground(Void... params) {
        return deleteInBackground(params);
    }

    @Override
    protected void onPostExecute(String result) {
        onDeleteResult(result);
    }

    protected void onPreExecute() {
        
    };

    protected String deleteInBackground(Void... params) {
        // Returns the raw response, or null when the request threw IOException.
        return manager.deleteMessageRemote(context, jid, message.messageId);
    }

    protected void onDeleteResult(String result) {
        progressDialog.dismiss();
        // A null or empty response is only logged; no toast appears.
        if (TextUtils.isEmpty(result)) {
            MyLog.logDebug("delete error");
        } else {
            try {
                JSONObject response = new JSONObject(result);
                String str = response.getString("result");
                // Only "ok", in any letter case, removes the message locally. removeMessage also
                // notifies the listeners.
                if ("ok".equalsIgnoreCase(str)) {
                    Toast.makeText(context, context.getString(R.string.sixin_delete_tips), Toast.LENGTH_SHORT).show();
                    manager.removeMessage(jid, message);

                } else {
                    Toast.makeText(context, context.getString(R.string.sixin_delete_error), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                MyLog.logError(e);
            }
        }
    }

}
