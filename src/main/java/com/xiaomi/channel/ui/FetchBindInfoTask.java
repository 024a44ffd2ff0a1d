/*
 * Looks up the accounts bound to a numeric ID in the background and then reports the result. A
 * progress dialog appears first, and its cancellation goes to FetchBindInfoCancelTaskListener. The
 * account manager is then queried with type "UID". The parsed BindInfo either produces a toast or
 * opens MiidBindInfoActivity for a result.
 */
package com.xiaomi.channel.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.xiaomi.channel.account.BindInfo;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel_mface.R;

import java.io.IOException;

import org.json.JSONException;

class FetchBindInfoTask extends AsyncTask {

    final FindPwdInputActivity activity;

    private final Context context;
    private final String miid;
    private ProgressDialog progressDialog;

    public FetchBindInfoTask(FindPwdInputActivity activity,
            Context context, String miid) {
        super();
        this.activity = activity;
        this.context = context;
        this.miid = miid;
    }

    /**
     * Returns null for an empty or null response, for an IOException (which is logged) and for a
     * JSONException. showBindInfo treats all three alike as a failed lookup.
     */
    protected BindInfo fetchBindInfo(Void avoid[]) {
        BindInfo info;
        String response;
        try {
            info = new BindInfo(miid);
            response = activity.accountManager.fetchWithIdAndType(miid, "UID", null);
            if (!TextUtils.isEmpty(response)) {
                info.parseResponse(response);
                return info;
            }
        } catch (IOException ioexception) {
            MyLog.logException(ioexception);
            return null;
        } catch (JSONException jsonexception) {
            return null;
        }
        return null;
    }

    protected void showBindInfo(BindInfo info) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (info == null) {
            Toast.makeText(context, R.string.get_bind_info_failed, Toast.LENGTH_SHORT).show();
        } else {
            // A parsed response with zero bindings gets the unbound toast instead of the details
            // screen.
            if (info.getCount() == 0) {
                Toast.makeText(context, R.string.miid_unbinded, Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(context,
                        MiidBindInfoActivity.class);
                intent.putExtra("bind_info", info);
                activity.startActivityForResult(intent,
                        MiidBindInfoActivity.sCommonFlags);
            }
        }
    }

    @Override
    protected Object doInBackground(Object[] objs) {
        // The cast needs a Void array at run time. FindPwdSubmitListener executes this task with
        // new Void[0].
        return fetchBindInfo((Void[]) objs);
    }

    @Override
    protected void onPostExecute(Object result) {
        // 运行在Activity Thread Main.
        showBindInfo((BindInfo) result);
    }

    @Override
    protected void onPreExecute() {
        // Runs on the main thread before doInBackground, so the dialog is already up while the
        // request runs.
        progressDialog = ProgressDialog.show(context, null, context.getString(R.string.requesting));
        progressDialog.setOnCancelListener(new FetchBindInfoCancelTaskListener(this));
    }
}
