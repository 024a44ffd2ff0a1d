/*
 * Runs one background job with a progress dialog on screen and reports the result to the user.
 * onPreExecute shows the dialog, and doInBackground runs runInBackground, which subclasses
 * override. onPostExecute then dismisses the dialog and shows a short toast on true or an alert
 * with an OK button on false. The text resources are protected fields a subclass can change before
 * execute.
 */
package com.xiaomi.channel.common.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.xiaomi.channel.common.ResourceIds;

public class UpdatingTask extends AsyncTask<Void, Void, Boolean> {

    protected final Context context;
    /**
     * Read in onPreExecute and onResultReceived, so changes must happen before execute() is
     * called.
     */
    protected int loadingTextRes = ResourceIds.updating;
    protected int successTextRes = ResourceIds.update_succeeded;
    protected int failureTextRes = ResourceIds.update_failed;
    protected boolean cancelable = true;

    private ProgressDialog progressDialog;

    protected UpdatingTask(Context context) {
        this.context = context;
    }

    /**
     * The base returns false, so a task that does not override this always ends with the failure
     * alert.
     */
    protected Boolean runInBackground(Void... params) {
        return false;
    }

    protected void onResultReceived(Boolean result) {
        // The dialog is dismissed before the toast or alert is shown. AsyncTask calls onCancelled
        // instead of onPostExecute for a cancelled task, so this runs only after the background
        // work completes.
        progressDialog.dismiss();
        if (result) {
            Toast.makeText(context, successTextRes, Toast.LENGTH_SHORT).show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(failureTextRes);
            builder.setPositiveButton(ResourceIds.ok, null);
            builder.show();
        }
        super.onPostExecute(result);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return runInBackground(params);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onResultReceived(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Indeterminate dialog with an empty title, showing the loading text.
        progressDialog =
                ProgressDialog.show(context, "", context.getString(loadingTextRes), true);
        progressDialog.setCancelable(cancelable);
        if (cancelable) {
            // The cancel listener is attached only when the dialog can be cancelled.
            progressDialog.setOnCancelListener(new CancelTaskListener(this));
        }
    }


}
