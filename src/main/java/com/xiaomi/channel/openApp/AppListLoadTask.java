/*
 * Fetches the open app list in the background behind a modal progress dialog, then opens the list
 * screen. onPreExecute shows the dialog before the superclass setup runs. onPostExecute sends the
 * result through parseResponse, which lets the superclass parse it, closes the dialog and starts
 * OpenAppListInfoActivity with center_type 103.
 */
package com.xiaomi.channel.openApp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.channel.ui.OpenAppListInfoActivity;
import com.xiaomi.channel_mface.R;

class AppListLoadTask extends FetchOpenAppListTask {
    final MiWorldAddAppClickListener owner;
    /**
     * Set in onPreExecute and read in parseResponse, so parseResponse relies on onPreExecute
     * having run first.
     */
    ProgressDialog progressDialog;

    AppListLoadTask(MiWorldAddAppClickListener owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    protected void parseResponse(String result) {
        super.parseResponse(result);
        // The dialog is dismissed only while it is showing and the adapter's activity is not
        // finishing. The list screen is started either way.
        if (progressDialog.isShowing() && !((Activity) owner.adapter.getContext()).isFinishing()) {
            progressDialog.dismiss();
        }
        Intent intent = new Intent(owner.adapter.activity, OpenAppListInfoActivity.class);
        intent.putExtra("center_type", 103);
        owner.adapter.activity.startActivity(intent);
    }

    @Override
    protected void onPostExecute(String object) {
        parseResponse((String) object);
    }

    @Override
    protected void onPreExecute() {
        // Shown with an empty title and the "getting app list" text, in the adapter's context.
        progressDialog = ProgressDialog.show(owner.adapter.getContext(), "",
                owner.adapter.getContext().getString(R.string.getting_app_list));
        super.onPreExecute();
    }
}
