/*
 * Fetches the app list before the dialog is first shown. onPreExecute puts up a progress dialog.
 * onPostExecute hands the response to parseResponse, which lets the parent parse it, closes the
 * progress dialog and shows the open-app dialog.
 */
package com.xiaomi.channel.openApp;

import android.app.ProgressDialog;
import android.content.Context;

import com.xiaomi.channel_mface.R;

class OpenAppLoadTask extends FetchOpenAppListTask {
    final OpenAppDialog dialog;
    ProgressDialog progressDialog;

    OpenAppLoadTask(OpenAppDialog dlg, Context context) {
        super(context);
        dialog = dlg;
    }

    @Override
    protected void parseResponse(String response) {
        super.parseResponse(response);
        // The check avoids dismissing a progress dialog that is already gone.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        dialog.show();
    }

    @Override
    protected void onPostExecute(String response) {
        parseResponse((String) response);
    }

    @Override
    protected void onPreExecute() {
        progressDialog = ProgressDialog.show(dialog.getContext(), "",
                dialog.getContext().getString(R.string.getting_app_list));
        super.onPreExecute();
    }
}
