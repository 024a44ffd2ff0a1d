/*
 * Looks up an email-shaped account name on the device in the background and puts it in
 * InputNameEmailActivity's email field on the UI thread. doInBackground delegates to
 * loadAccountName and onPostExecute delegates to applyAccountName, so the lookup runs off the main
 * thread and only the view update touches the UI.
 */
package com.xiaomi.channel.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.xiaomi.channel.common.utils.CommonUtils;

class AccountNameLoadTask extends AsyncTask<Void, Void, String> {
    final InputNameEmailActivity activity;

    AccountNameLoadTask(InputNameEmailActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns the first account name that passes isValidEmail, in the order AccountManager reports
     * the accounts. Returns null when there are no accounts or none qualifies.
     */
    protected String loadAccountName(Void... params) {
        AccountManager am = AccountManager.get(activity.getApplicationContext());
        Account[] accountArr = am.getAccounts();
        for (int i = 0; i < accountArr.length; i++) {
            if (CommonUtils.isValidEmail(accountArr[i].name)) {
                return accountArr[i].name;
            }
        }
        return null;
    }

    /**
     * Writes only if the activity is still alive, a name was found and the field is still empty,
     * so anything the user typed is kept.
     */
    protected void applyAccountName(String accountName) {
        if (!activity.isFinishing() && !TextUtils.isEmpty(accountName)
                && TextUtils.isEmpty(activity.emailInput.getText().toString())) {
            activity.emailInput.setText(accountName);
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        return loadAccountName(params);
    }

    @Override
    protected void onPostExecute(String accountName) {
        applyAccountName(accountName);
    }
}
