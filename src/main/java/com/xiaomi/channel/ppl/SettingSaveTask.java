/*
 * Calls PplManager's logout in the background behind a progress dialog, then shows a toast and
 * sets bumpPreference. The logout runs whatever checked holds. checked must be a Boolean. On
 * success the checkbox takes its value, and on an IOException it takes the opposite, so checked
 * true with a failed logout leaves the box unchecked.
 */
package com.xiaomi.channel.ppl;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.xiaomi.channel.util.ToastUtil;
import com.xiaomi.channel_mface.R;

import java.io.IOException;

class SettingSaveTask extends AsyncTask<Void, Void, Boolean> {
    final PPLSettingActivity activity;
    final Object checked;
    ProgressDialog progressDialog;

    SettingSaveTask(PPLSettingActivity activity, Object checked) {
        this.activity = activity;
        this.checked = checked;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = ProgressDialog.show(this.activity,
                null,
                this.activity.getString(R.string.ppl_setting_ing));
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            PplManager.getInstance().logout(this.activity);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean ret) {
        onSaved(ret);
    }

    protected void onSaved(Boolean ret) {
        ToastUtil.showToastText(activity, ret ?
                activity.getString(R.string.ppl_setting_success) :
                activity.getString(R.string.ppl_setting_fail));
        progressDialog.dismiss();
        activity.bumpPreference.setChecked(ret ? ((Boolean) checked).booleanValue()
                : !((Boolean) checked).booleanValue());
    }
}
