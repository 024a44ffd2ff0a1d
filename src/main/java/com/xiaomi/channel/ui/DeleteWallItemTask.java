/*
 * Deletes one wall entry in the background and then updates the list on the UI thread.
 * doInBackground calls deleteWall, and onPostExecute hands the Boolean to showDeleteResult, which
 * drops the row, refreshes the adapter and toasts the outcome.
 */
package com.xiaomi.channel.ui;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.xiaomi.channel.util.WallUtils;
import com.xiaomi.channel_mface.R;

class DeleteWallItemTask extends AsyncTask<Void, Void, Boolean> {
    final DeleteWallClickListener clickHandler;

    DeleteWallItemTask(DeleteWallClickListener clickHandler) {
        this.clickHandler = clickHandler;
    }

    /**
     * Runs on a background thread; wallItems, which the adapter reads, is changed on the UI thread.
     */
    protected Boolean deleteWall(Void... unused) {
        // With a negative position or an empty wall id no request is made and true is returned, so
        // the success toast still appears.
        if (clickHandler.position > -1) {
            if (!TextUtils.isEmpty(clickHandler.wallId)) {
                return WallUtils.deleteWall(clickHandler.wallId, clickHandler.activity);
            }
        }
        return true;
    }

    protected void showDeleteResult(Boolean result) {
        // The row is removed whatever the result is, so after a failed delete the list still no
        // longer shows that row.
        if (clickHandler.position > -1) {
            clickHandler.activity.wallItems.remove(clickHandler.position);
        }
        clickHandler.activity.adapter.notifyDataSetChanged();

        int stringId = result ? R.string.delete_wall_msg_succeeded : R.string.delete_wall_msg_failed;
        Toast.makeText(clickHandler.activity, stringId, Toast.LENGTH_SHORT).show();

        super.onPostExecute(result);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return deleteWall(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        showDeleteResult(result);
    }

}
