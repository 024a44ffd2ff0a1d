package com.xiaomi.channel.common.controls;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.account.UserBindHelper;
import com.xiaomi.channel.common.utils.ErrorCodeUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.PhoneNumUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests a phone ticket in the background and reports the outcome in a dialog, setting the
 * activity result only on success.
 */
class BindPhoneTask extends AsyncTask<Void, Void, String> {

    final BindPhoneClickListener owner;
    ProgressDialog progressDialog;
    final String phone;
    String fullPhone;

    BindPhoneTask(BindPhoneClickListener owner, final String phone) {
        super();
        // The full number is worked out once, here on the UI thread, so doInBackground never reads
        // the views.
        fullPhone = PhoneNumUtils
                .parsePhoneNumber(owner.activity.activity,
                        owner.activity.regionCodeView.getText()
                        + phone);
        this.owner = owner;
        this.phone = phone;
    }

    @Override
    protected String doInBackground(Void... params) {
        return UserBindHelper.requestPhoneTicket(fullPhone,
                owner.activity.activity, false);
    }

    @Override
    protected void onPreExecute() {
        progressDialog = ProgressDialog.show(owner.activity.activity,
                null, owner.activity.getString(ResourceIds.pleaseWait));
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String result) {
        // The dialog was shown in onPreExecute, so it is never null here.
        if (progressDialog.isShowing())
            progressDialog.dismiss();
        // The failure message is the default, kept for an empty response or JSON that does not
        // parse.
        int resId = ResourceIds.bindPhoneFailed;
        boolean ret = false;
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject json = new JSONObject(result);
                String s = json.getString("S");
                // Any "S" value other than "ok", compared without case, counts as failure.
                if (s.equalsIgnoreCase("ok")) {
                    Intent data = new Intent();
                    data.putExtra("ret", 1);
                    // The caller gets the parsed full number, not the digits that were typed.
                    data.putExtra("ext_id", fullPhone);
                    data.putExtra("ext_type", "PH");
                    owner.activity.setResult(Activity.RESULT_OK, data);
                    resId = ResourceIds.bindPhoneSucceeded;
                    ret = true;
                } else {
                    ret = false;
                    // A missing or non-numeric "R" gives -1, which goes to the general error
                    // lookup.
                    int errorCode = json.optInt("R", -1);
                    if (25001 == errorCode) {
                        resId = ResourceIds.phoneAlreadyBound;
                    } else {
                        resId = ErrorCodeUtils.getErrorStringRes(
                                owner.activity.activity, errorCode);
                    }
                }
            } catch (JSONException e) {
                MyLog.logError("cannot parse JSON", e);
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity.activity);
        builder.setMessage(resId);
        // The activity closes on OK only when ret is true, so after a failure the user can edit
        // and try again.
        builder.setPositiveButton(ResourceIds.ok, new BindResultDialogListener2(this, ret));
        builder.show();
        super.onPostExecute(result);
    }
}
