/*
 * Runs account creation off the main thread: it submits the account with a device hash, parses the
 * JSON reply, and on success logs in with the returned user id and converted password to fill
 * accountInfo with tokens. Outcomes are left in the accountInfo and errorMessage fields instead of
 * being returned, so subclasses read those fields once the background step has finished.
 */
package com.xiaomi.channel.account;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.xiaomi.channel.account.error.AccountAuthException;
import com.xiaomi.channel.account.error.AccountException;
import com.xiaomi.channel.account.error.AccountParseException;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AccountCreateTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    protected AccountInfo accountInfo;

    protected long startTime;

    private final Context context;

    private final String account;

    private final String serviceId;

    protected String errorMessage;

    public AccountCreateTask(Context ct, String acc, String srvId) {
        context = ct;
        account = acc;
        serviceId = srvId;

    }

    @Override
    protected Result doInBackground(Params... params) {
        AccountApi api = new AccountApi(context);
        // A null or empty response skips all parsing, so accountInfo and errorMessage stay as they
        // were.
        String response = api.submitWithDeviceHash(account, serviceId);

        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jObj = new JSONObject(response);
                String status = jObj.getString("S");
                
                // A status of "OK" in any letter case carries the new account in R. "Err" carries
                // a message string in R. Any other status changes nothing.
                if ("OK".equalsIgnoreCase(status)) {
                    jObj = jObj.getJSONObject("R");
                    
                    String userIdStr = jObj.getString("userid");
                    String passwordMD5 = jObj.getString("password");
                    // The converted value, not the raw one from the reply, is used both to log in
                    // and as the password stored in accountInfo.
                    String passwdValue = CommonUtils.convertPassword(passwordMD5);

                    TokenInfo ti = api.loginByHash(userIdStr, passwdValue);

                    if (null != ti) {
                        // The user id fills both the username and the uuid slots, and the account
                        // string becomes the nickname.
                        accountInfo = new AccountInfo(userIdStr, passwdValue, userIdStr, account, null, null);
                        accountInfo.copyFrom(ti);
                    } else {
                        MyLog.error("failed to get the sid and token for new account.");
                    }

                } else if ("Err".equalsIgnoreCase(status)) {
                    errorMessage = jObj.getString("R");
                }

            } catch (JSONException e) {
                MyLog.exception(e);
            } catch (AccountAuthException e) {
                MyLog.exception(e);
            } catch (AccountParseException e) {
                MyLog.exception(e);
            } catch (IOException e) {
                MyLog.exception(e);
            } catch (AccountException e) {
                MyLog.exception(e);
            }
        }

        // This is always null, so callers must read the fields instead.
        return null;
    }

}
