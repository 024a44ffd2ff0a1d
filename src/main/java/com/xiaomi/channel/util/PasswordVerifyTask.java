/*
 * Verifies a hashed password off the UI thread by logging in again for the current account, with a
 * progress dialog shown meanwhile. onPreExecute shows the dialog. doInBackground calls
 * loginByHash, and when a token comes back it saves the login result and announces the account
 * update. onPostExecute hands the Boolean to onAuthResult, which closes the progress dialog. On
 * success it dismisses the password dialog; on failure it shows a wrong-password toast. Either way
 * it then reports the outcome to the callback.
 */
package com.xiaomi.channel.util;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.account.AccountApi;
import com.xiaomi.channel.account.AccountStorage;
import com.xiaomi.channel.account.TokenInfo;
import com.xiaomi.channel.account.error.AccountAuthException;
import com.xiaomi.channel.account.error.AccountException;
import com.xiaomi.channel.account.error.AccountParseException;
import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.tongUi.receiver.AccountUpdateHelper;
import com.xiaomi.channel_mface.R;

import java.io.IOException;

class PasswordVerifyTask extends AsyncTask<Void, Void, Boolean> {
    final PasswordVerifyClickListener parent;
    final String password;
    /**
     * Set in onPreExecute on the UI thread and read in onAuthResult; null until then.
     */
    ProgressDialog progressDialog;

    PasswordVerifyTask(PasswordVerifyClickListener parent, String password) {
        this.parent = parent;
        this.password = password;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        XiaoMiJID jid = XiaoMiAccount.getJid(parent.activity);
        try {
            // The account id comes from the current JID, so only the signed-in user's password is
            // checked.
            TokenInfo tokenInfo = new AccountApi(parent.activity).loginByHash(jid.getAccountId(), password);
            AccountStorage storage = new AccountStorage(parent.activity);
            // A null token falls through to false, exactly like an exception.
            if (tokenInfo != null) {
                storage.saveLoginResult(tokenInfo);
                AccountUpdateHelper.handleAccountUpdated(parent.activity);
                return true;    // loginByHash success
            }
        } catch (AccountAuthException e) {
            MyLog.error(e);
        } catch (AccountParseException e) {
            MyLog.error(e);
        } catch (IOException e) {
            MyLog.error(e);
        } catch (AccountException e) {
            MyLog.error(e);
        }
        return false;   // loginByHash failed
    }

    @Override
    protected void onPostExecute(Boolean successful) {
        onAuthResult(successful);
    }

    @Override
    protected void onPreExecute() {
        // Create a progress dialog
        progressDialog = ProgressDialog.show(parent.activity, "",
                parent.activity.getString(R.string.open_app_authorizing));
        super.onPreExecute();
    }

    protected void onAuthResult(Boolean successful) {
        if (progressDialog != null && !parent.activity.isFinishing()) {
            progressDialog.dismiss();
        }

        // Unboxing is sound here because doInBackground only ever returns true or false.
        if (successful) {
            parent.dialog.dismiss();
            if (parent.callback != null)
                parent.callback.onResult(true);
        } else {
            Toast.makeText(parent.activity, R.string.wrong_pwd, Toast.LENGTH_SHORT).show();
            if (parent.callback != null)
                parent.callback.onResult(false);
        }
        super.onPostExecute(successful);
    }
}
