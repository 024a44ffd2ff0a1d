/*
 * Subscribes the user to a customer-service account off the main thread and reports the outcome in
 * a toast. The constructor resolves the service's display name. doInBackground picks duplicate,
 * success or failure through checkSubscription. onPostExecute then hands that code to showResult
 * on the UI thread.
 */
package com.xiaomi.channel.util;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.network.SubscriptionHelper;
import com.xiaomi.channel.common.utils.MiliaoCustomerService;
import com.xiaomi.channel_mface.R;

public class AddCustomerService extends AsyncTask<String, Integer, Integer> {
    /**
     * These result codes pass from the background step to showResult.
     */
    private static final int RESULT_SUCCESS = 0;
    private static final int RESULT_DUPLICATED = 1;
    private static final int RESULT_FAILED = 2;
    private final Context context;
    private final String account;
    private final String serviceName;

    public AddCustomerService(Context context, String account) {
        this.context = context;
        this.account = account;
        // The name is read once at construction; both the success toast and the duplicate toast
        // insert it.
        serviceName = this.context.getString(MiliaoCustomerService.getDescRes(this.account));
    }

    @Override
    protected Integer doInBackground(String... params) {
        return checkSubscription(params);
    }

    @Override
    protected void onPostExecute(Integer result) {
        showResult(result);
    }

    /**
     * The params are ignored. If the buddy cache already holds the account's JID, no network call
     * is made; otherwise subscribe's boolean picks success or failure. Both branches set result,
     * so null is never returned and the switch in showResult can unbox it.
     */
    protected Integer checkSubscription(String... params) {
        Integer result = null;
        if (BuddyCache.containsAccount(this.account + "@im.example")) {
            result = RESULT_DUPLICATED;
        } else {
            boolean ok = SubscriptionHelper.subscribe(this.context, this.account);
            result = ok ? RESULT_SUCCESS : RESULT_FAILED;
        }

        return result;
    }

    protected void showResult(Integer result) {
        switch (result) {
        case RESULT_SUCCESS:
            Toast.makeText(this.context,
                    this.context.getString(R.string.dingyue_succeed, this.serviceName),
                    Toast.LENGTH_SHORT).show();
            break;
        case RESULT_FAILED:
            Toast.makeText(this.context, this.context.getString(R.string.dingyue_failed),
                    Toast.LENGTH_SHORT).show();
            break;
        case RESULT_DUPLICATED:
            Toast.makeText(this.context,
                    this.context.getString(R.string.duplicated_dingyue, this.serviceName),
                    Toast.LENGTH_SHORT).show();
            break;
        }

        super.onPostExecute(result);
    }
}
