/*
 * The constructor builds the full number from the region code and the local digits. doInBackground
 * sends that number to UserBindHelper while a progress dialog covers the screen. onPostExecute
 * reads the reply's S and R keys to choose between a code prompt and a failure dialog that ends in
 * BindPhoneResultDialogListener.
 */
package com.xiaomi.channel.common.controls;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.account.UserBindHelper;
import com.xiaomi.channel.common.utils.ErrorCodeUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.PhoneNumUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests a phone ticket in the background; once the code is sent it asks for it (PhoneCodeTask),
 * else it reports the failure in a dialog.
 */
class BindPhoneTask extends AsyncTask<Void, Void, String> {

    final BindPhoneClickListener owner;
    ProgressDialog progressDialog;
    final String phone;
    String fullPhone;

    BindPhoneTask(BindPhoneClickListener owner, final String phone) {
        super();
        // This parse runs on the UI thread with the same region code text and digits that the
        // click listener already parsed without a null result.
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
        // The dialog must exist before the request starts, because onPostExecute reads this field
        // unconditionally to dismiss it.
        progressDialog = ProgressDialog.show(owner.activity.activity,
                null, owner.activity.getString(ResourceIds.pleaseWait));
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String result) {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
        // These defaults hold for an empty or null reply and for JSON that fails to parse: the
        // generic failure message, with ret left false.
        int resId = ResourceIds.bindPhoneFailed;
        boolean ret = false;
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject json = new JSONObject(result);
                // getString throws JSONException when S is missing. The catch then only logs, and
                // the default failure message is shown.
                String s = json.getString("S");
                if (s.equalsIgnoreCase("ok")) {
                    // The phone was sent a code; the one the user gives binds it (PhoneCodeTask).
                    EditText codeInput = new EditText(owner.activity.activity);
                    codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    new AlertDialog.Builder(owner.activity.activity).setMessage(ResourceIds.verification_code_sent)
                            .setView(codeInput).setPositiveButton(ResourceIds.ok,
                                    (dialog, which) -> new PhoneCodeTask(this, codeInput.getText().toString()).execute())
                            .show();
                    // Returning here skips the result dialog below, so a successful request shows
                    // only the code prompt.
                    return;
                } else {
                    ret = false;
                    // A missing or non-numeric R becomes -1 and goes to ErrorCodeUtils like any
                    // other code. Only 25001 gets the already-bound message.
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
        // ret is false on every path that reaches this builder, so the listener always receives
        // false from here.
        builder.setPositiveButton(ResourceIds.ok, new BindPhoneResultDialogListener(this, ret));
        builder.show();
        super.onPostExecute(result);
    }
}
