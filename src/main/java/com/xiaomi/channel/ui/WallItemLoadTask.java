/*
 * Loads wall items for the given activity ids on a worker thread behind a cancellable dialog, then
 * opens the first item returned. If the fetch fails or returns no usable first item, it falls back
 * to a local lookup by the notification's actId. It shows a refresh-failed or deleted toast when
 * that lookup also finds nothing.
 */
package com.xiaomi.channel.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.xiaomi.channel.util.WallUtils;
import com.xiaomi.channel.util.WallUtils$WallItemData;
import com.xiaomi.channel_mface.R;

import java.util.List;

class WallItemLoadTask extends AsyncTask<String, Void, List<WallUtils$WallItemData>> {
    final NotificationCenterActivity.NotificationMessageItemData data;
    private ProgressDialog progressDialog;
    final NotificationCenterActivity activity;

    WallItemLoadTask(NotificationCenterActivity activity, NotificationCenterActivity.NotificationMessageItemData data) {
        this.activity = activity;
        this.data = data;
    }

    @Override
    protected List<WallUtils$WallItemData> doInBackground(String ... params) {
        return WallUtils.fetchItemsByActivityIds(params, activity);
    }

    @Override
    protected void onPreExecute() {
        progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.wall_loading));
        // Cancelling the dialog cancels the task, so none of the open or toast paths below run.
        progressDialog.setOnCancelListener(new CancelWallLoadListener(this));
    }

    @Override
    protected void onPostExecute(List<WallUtils$WallItemData> items) {
        // The dialog is only dismissed while the activity is not finishing, but the results below
        // are handled either way.
        if (!activity.isFinishing()) {
            progressDialog.dismiss();
        }

        // A null list means the fetch failed: the locally stored item for actId is opened if
        // present, otherwise the refresh-failed toast shows.
        if (items == null) {
            WallUtils$WallItemData wallItem = WallUtils.loadItemByActId(activity, data.actId);
            if (wallItem != null) {
                NotificationCenterActivity.openWallItem(wallItem, activity);
            } else {
                // A duration of 0 equals Toast.LENGTH_SHORT.
                Toast.makeText(activity, R.string.wall_refresh_failed, 0).show();
            }
        } else if (items.isEmpty() || items.get(0) == null) {
            WallUtils$WallItemData wallItem = WallUtils.loadItemByActId(activity, data.actId);
            if (wallItem != null) {
                NotificationCenterActivity.openWallItem(wallItem, activity);
            } else {
                Toast.makeText(activity, R.string.wall_ori_deleted, 0).show();
            }
        } else {
            // Only the first item is opened, even when several ids were requested.
            NotificationCenterActivity.openWallItem(items.get(0), activity);
        }
    }

}
