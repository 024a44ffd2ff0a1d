/*
 * Registers a new account on a background thread, then logs in with it right away so the caller
 * gets a ready session. doInBackground always returns null and leaves its outcome in the protected
 * fields, which subclasses read once the task finishes. On success it sets account and sessionAge.
 * When the server reports an error it sets errorMessage. On a failed request, parse or login it
 * leaves all three untouched.
 */
package com.xiaomi.channel.common.account;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Covers the tasks to create a new account.
 */
public abstract class AccountCreationTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    /**
     * Set only when both the registration and the follow-up login succeed; otherwise it stays
     * null.
     */
    protected XMAccount account;
    protected long sessionAge;
    protected String errorMessage;

    private final String phone;
    private final String nickname;
    private final Context context;

    public AccountCreationTask(Context context, String nickname, String phone) {
        this.context = context;
        this.nickname = nickname;
        this.phone = phone;
    }

    @Override
    protected Result doInBackground(Params... params) {
        XMAccountHelper helper = new XMAccountHelper(context);

        //Create a new account.
        String ret = helper.registerNewAccount(nickname, phone);
        // An empty or null reply means the registration request failed, so nothing is parsed and
        // every result field keeps its previous value.
        if (!TextUtils.isEmpty(ret)) {
            try {
                JSONObject result = new JSONObject(ret);
                String status = result.getString("S");
                if ("OK".equalsIgnoreCase(status)) {
                    JSONObject detail = result.getJSONObject("R");
                    String uuid = detail.getString("userid");
                    // login receives the MD5 digest of the password the server returned, and that
                    // same digest is kept as the account password.
                    String pwd = CommonUtils.md5(detail.getString("password"));

                    //Login with the new account.
                    LoginSession session = helper.login(uuid, pwd, null);
                    if (session != null) {
                        // The server's user id serves as both the username and the uuid of the new
                        // account.
                        account = new XMAccount(uuid, pwd, uuid, nickname, null, null);
                        account.setSession(session.sid, session.token);
                        sessionAge = session.timeDiff;
                    } else {
                        MyLog.error("failed to get the sid and token for new account.");
                    }
                } else if ("Err".equalsIgnoreCase(status)) {
                    // Any status other than "OK" or "Err" leaves all result fields untouched.
                    errorMessage = result.getString("R");
                }
            } catch (JSONException e1) {
                MyLog.logException(e1);
            }
        }
        return null;
    }
}
