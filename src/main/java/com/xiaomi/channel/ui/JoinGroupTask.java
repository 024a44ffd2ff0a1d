/*
 * Sends a join request for a recommended group off the main thread and updates the list around it.
 * Before the request the entry is marked selected and its add button is swapped for a spinner. The
 * request carries the current account's user ID and security key with the entry's message.
 * Afterwards a success or failure toast is shown.
 */
package com.xiaomi.channel.ui;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.data.RecommendedMayKnowUserEntry;
import com.xiaomi.channel.sync.BigGroupApi;
import com.xiaomi.channel.util.ToastUtil;
import com.xiaomi.channel_mface.R;

class JoinGroupTask extends AsyncTask {

    final RecommendedMayKnowUserEntry entry;

    final ImageView avatarView;
    final RecommendedUserAdapter adapter;

    final ProgressBar progressBar;

    final int position;

    JoinGroupTask(RecommendedUserAdapter recommendedusertAdapter, RecommendedMayKnowUserEntry recommendedmayknowuserentry, ImageView imageview, ProgressBar progressbar, int i) {
        super();
        adapter = recommendedusertAdapter;
        entry = recommendedmayknowuserentry;
        avatarView = imageview;
        progressBar = progressbar;
        position = i;
    }

    protected Boolean requestJoin(Void avoid[])
    {
        // Runs on the worker thread, so it touches no views. The Boolean it returns is what
        // showJoinResult receives.
        return (new BigGroupApi(adapter.activity)).requestJoinGroup(entry.uuid,
                XiaoMiAccount.getInstance(adapter.activity).getUserId(), entry.msg,
                XiaoMiAccount.getInstance(adapter.activity).getSecurityKey());
    }

    protected void showJoinResult(Boolean bool)
    {
        // Only the spinner is hidden. Because the entry leaves the list below, the row is rebound
        // to another entry or dropped rather than showing its add button again.
        progressBar.setVisibility(View.GONE);
        entry.selected = false;
        // The entry itself is removed from the list, on success or failure, so earlier
        // removals do not affect which entry is removed.
        adapter.activity.recommendedUsers.remove(entry);
        // After the removal getCount is one smaller, so backgrounds are recomputed. If the first
        // entry was removed, the old second row now gets the top background.
        adapter.activity.adapter.notifyDataSetChanged();
        if(true == bool.booleanValue())
            ToastUtil.showToast(adapter.activity, R.string.muc_request_to_join_success);
        else
            ToastUtil.showToast(adapter.activity, R.string.muc_request_to_join_failed);
        super.onPostExecute(bool);
    }

    protected Object doInBackground(Object params[])
    {
        return requestJoin((Void[])params);
    }

    protected void onPostExecute(Object result)
    {
        showJoinResult((Boolean)result);
    }

    protected void onPreExecute()
    {
        // Setting selected keeps getView showing the spinner for this entry if its row is rebound
        // while the request runs.
        entry.selected = true;
        avatarView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        super.onPreExecute();
    }
}
