/*
 * Sends a join request for one recommended group and updates that recommendation's row around it.
 * Before the request it marks the entry selected and swaps the row's image for a progress bar. The
 * background step calls BigGroupApi with the entry's uuid and message and the current account's
 * user ID and nickname. The result step drops the recommendation, refreshes the activity's
 * recommendations and toasts success or failure.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.data.RecommendedMayKnowUserEntry;
import com.xiaomi.channel.recommend.RecommendManager;
import com.xiaomi.channel.sync.BigGroupApi;
import com.xiaomi.channel.util.ToastUtil;
import com.xiaomi.channel_mface.R;

class JoinGroupTask extends AsyncTask {
    final BigGroupListActivity activity;
    final ImageView imageView;
    final ProgressBar progressBar;
    final RecommendedMayKnowUserEntry entry;
    final int position;

    JoinGroupTask(BigGroupListActivity bigGroupListActivity, RecommendedMayKnowUserEntry recommendedMayKnowUserEntry, ImageView imageView, ProgressBar progressBar, int position) {
        this.activity = bigGroupListActivity;
        this.entry = recommendedMayKnowUserEntry;
        this.imageView = imageView;
        this.progressBar = progressBar;
        this.position = position;
    }

    protected Boolean sendJoinRequest(Void... voidArr) {
        // A null result would make onJoinResult throw when it unboxes it.
        return new BigGroupApi(this.activity).requestJoinGroup(this.entry.uuid, XiaoMiAccount.getInstance(this.activity).getUserId(), this.entry.msg, XiaoMiAccount.getInstance(this.activity).getNickname());
    }

    /**
     * Clears the busy mark and spinner, then drops the recommendation whether or not the join
     * succeeded.
     */
    protected void onJoinResult(Boolean joined) {
        this.entry.selected = false;
        this.progressBar.setVisibility(8);
        // Removes the entry's index in the manager's list now, so earlier removals do not shift
        // which recommendation goes.
        RecommendManager manager = RecommendManager.getInstance(this.activity);
        // If the entry is no longer in the manager's list, indexOf returns -1 and that value is
        // passed on unchanged.
        manager.removeRecommendation(manager.getRecommendedList().indexOf(this.entry));
        this.activity.updateRecommend();
        if (true == joined.booleanValue()) {
            ToastUtil.showToast(this.activity, R.string.muc_request_to_join_success);
        } else {
            ToastUtil.showToast(this.activity, R.string.muc_request_to_join_failed);
        }
        super.onPostExecute(joined);
    }

    protected Object doInBackground(Object[] objArr) {
        return sendJoinRequest((Void[]) objArr);
    }

    protected void onPostExecute(Object result) {
        onJoinResult((Boolean) result);
    }

    protected void onPreExecute() {
        // selected stays true from here until onJoinResult clears it.
        this.entry.selected = true;
        this.imageView.setVisibility(8);
        this.progressBar.setVisibility(0);
        super.onPreExecute();
    }
}
