/*
 * Sends a friend request for the current user to a given user on a background thread, then reports
 * the outcome on the UI thread. onPreExecute may show a progress dialog. doInBackground posts the
 * uuid, friend id, verify message and optional referer, and maps the JSON reply to one of four
 * result codes. onPostExecute dismisses the dialog, shows a toast, notifies the listener,
 * broadcasts ACTION_ADD_FRIEND and may finish the activity. The static shouldFinish flag is shared
 * by every instance and is cleared by the first task that finishes after it is set.
 */
package com.xiaomi.channel.common.network.friend;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.RelationshipCallbacks;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AddFriendTask extends AsyncTask<String, Void, Integer> {
    /**
     * Result codes returned by doInBackground and carried in the broadcast's EXTRA_RESULT extra;
     * RESULT_USER_NOT_FOUND also serves as the catch-all failure.
     */
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_USER_NOT_FOUND = 1;
    /**
     * add reject deny
     */
    public static final int RESULT_REQUEST_DENIED = 2;
    public static final int RESULT_TOO_MANY_FRIENDS = 3;

    public static final String ACTION_ADD_FRIEND = "com.xiaomi.channel.action_add_friend";
    public static final String EXTRA_UUID = "uuid";
    public static final String EXTRA_RESULT = "result";

    /**
     * Static and shared across tasks: when true, the next task to reach onPostExecute finishes its
     * context as an Activity and resets the flag to false.
     */
    public static boolean shouldFinish = false;

    private final Context context;
    protected String friendId;
    private final String verifyMsg;
    /**
     * Stays null when showProgress is false, which is why onPostExecute null-checks it.
     */
    private ProgressDialog progressDialog;
    private OnResultListener listener;

    private final String referer;
    private final int source;
    private final boolean showProgress;

    public AddFriendTask(Context baseActivity, String friendId, String verifyMsg,
                         String referer, int source) {
        this(baseActivity, friendId, verifyMsg, referer, source, true);
    }

    public AddFriendTask(Context context,
            String friendId, String verifyMsg,
            String referer, int source,
            boolean showProgress) {
        this.context = context;
        this.friendId = friendId;
        this.verifyMsg = verifyMsg;
        this.referer = referer;
        this.source = source;
        this.showProgress = showProgress;
    }

    @Override
    protected Integer doInBackground(String... args) {
        String uuid = XiaoMiJID.getInstance(context).getUserId();
        String url = String.format(NetworkEndpoints.friendUrlV31, uuid, friendId);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uuid", uuid));
        params.add(new BasicNameValuePair("friend", friendId));
        params.add(new BasicNameValuePair("verifyMsg", verifyMsg));
        // An empty or null referer is left out of the request entirely.
        if (!TextUtils.isEmpty(referer)) {
            params.add(new BasicNameValuePair("referer", referer));
        }
        try {
            String result = HttpRequestHelper.postWithApiHosts(context, url, params);
            if (!TextUtils.isEmpty(result)) {
                JSONObject jsonret = new JSONObject(result);
                // Success requires an S field equal to ok, ignoring case; only then is the privacy
                // flag set.
                if (jsonret.has("S") && jsonret.getString("S").equalsIgnoreCase("ok")) {
                    RelationshipCallbacks callbacks = RelationshipCallbacks.getInstance();
                    if (callbacks != null) {
                        callbacks.setPrivacyFlag(context, true);
                    }
                    return RESULT_SUCCESS;
                }
                if ("E_RequestDenied".equalsIgnoreCase(jsonret.optString("R"))) {
                    // be added request was rejected by target
                    return RESULT_REQUEST_DENIED;
                }
                if ("E_TooManyFriends".equalsIgnoreCase(jsonret.optString("R"))) {
                    return RESULT_TOO_MANY_FRIENDS;
                }
            }
        } catch (IOException e) {
            MyLog.logException(e);
        } catch (JSONException e) {
            MyLog.logException(e);
        }
        // Every other outcome lands here: an empty body, an unknown R code, an IO error or
        // malformed JSON all report RESULT_USER_NOT_FOUND.
        return RESULT_USER_NOT_FOUND;
    }

    public void setListener(OnResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPostExecute(Integer result) {
        int rStringId;
        super.onPostExecute(result);
        // When the dialog is showing, context is treated as an Activity; the dismiss is skipped
        // once that activity is finishing.
        if (progressDialog != null && progressDialog.isShowing() && !((Activity) context).isFinishing()) {
            progressDialog.dismiss();
        }

        // Example: RESULT_SUCCESS with referer "i" picks addFriendSuccessForReferer regardless of
        // source; with another referer and source 7 it picks addFriendSuccessForSource; otherwise
        // addFriendSuccess.
        switch (result) {
        case RESULT_SUCCESS:
            rStringId = "i".equals(referer) ? ResourceIds.addFriendSuccessForReferer
                    : ((source == 7) ? ResourceIds.addFriendSuccessForSource : ResourceIds.addFriendSuccess);
            break;
        case RESULT_USER_NOT_FOUND:
            rStringId = ResourceIds.addFriendFailed;
            break;
        case RESULT_REQUEST_DENIED:
            rStringId = ResourceIds.addFriendDenied;
            break;
        case RESULT_TOO_MANY_FRIENDS:
            rStringId = ResourceIds.tooManyFriends;
            break;
        // doInBackground here only returns 0 to 3, so this branch is reached only for other codes.
        default:
            rStringId = ResourceIds.addFriendSuccess;
            break;
        }

        Toast.makeText(context, rStringId, Toast.LENGTH_SHORT).show();
        // The listener runs before the broadcast, and both receive the same result code.
        if (listener != null) {
            listener.onResult(result);
        }
        Intent intent = new Intent(ACTION_ADD_FRIEND);
        // EXTRA_UUID carries the friend's id, not the current user's uuid.
        intent.putExtra(EXTRA_UUID, friendId);
        intent.putExtra(EXTRA_RESULT, result);
        context.sendBroadcast(intent);

        if (shouldFinish) {
            ((Activity) context).finish();
            shouldFinish = false;
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Indeterminate dialog with an empty title; referer "i" selects the alternate adding
        // message.
        int rStringId = "i".equals(this.referer) ? ResourceIds.addingFriendForReferer : ResourceIds.addingFriend;
        if (showProgress) {
            progressDialog = ProgressDialog.show(context, "", context
                    .getString(rStringId), true);
        }
    }
}
